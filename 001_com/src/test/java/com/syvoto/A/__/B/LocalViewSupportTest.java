package com.syvoto.A.__.B;

import static org.junit.Assert.assertEquals;

import com.syvoto.A.B.J.Q;
import com.syvoto.A.B.J.StructureView;
import com.syvoto.A.X.U;
import com.syvoto.A.Y.E;

import java.beans.PropertyChangeEvent;

import org.junit.Test;

import y.E.w;
import y.J.gA;

/** Local views follow the update trigger setting. */
public class LocalViewSupportTest {

  /** Switching the trigger from none to the selection makes the view follow the selection. */
  @Test
  public void triggerChangedFromNoneToSelectionIsTaken() {
    final E settings = com.syvoto.A.__.A_2.Ę();
    settings.ā("localViewsUpdateTrigger", Byte.valueOf((byte) 0));
    final StructureView<Q> editor = new StructureView<Q>(0, new Q(1, "graph")) {
      protected void registerView() {
        // the application's view mode groups are not loaded here
      }
    };
    com.syvoto.A.T.J.Ą().ā(new U("document", com.syvoto.A.T.B.B_2.class, editor));
    final LocalViewSupport support = new LocalViewSupport() {
      ViewHandler newHandler(final gA origin, final w.E nodeIds, final gA target) {
        return new HierarchyAwareHandler(newLayoutItem(origin, nodeIds, target));
      }
    };
    support.onActiveEditorChanged(new PropertyChangeEvent(this, "activeEditorComponent", null,
        (com.syvoto.A.T.I) () -> editor));

    settings.ā("localViewsUpdateTrigger", Byte.valueOf(LocalViewSupport.MODE_NODES));
    support.refresh();
    com.syvoto.A.T.J.Ą().ā(editor);
    assertEquals(LocalViewSupport.MODE_NODES, support.mode);
  }
}
