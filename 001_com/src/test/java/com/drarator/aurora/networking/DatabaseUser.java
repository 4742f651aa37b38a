package com.drarator.aurora.networking;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.FileLoadCoordinator;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RecentFile;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.database.ModelInfoPanel;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.trees.SelectionTreePanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;

/**
 * A user of the desktop program (AuroraEntry) or of the networked client (AuroraEntryClient), started
 * as its main starts it, in a JVM of its own: makes a flow and a job in it with the Projects tree's New
 * Project Instance and Add Job, saves the model to the database by File > Save As (its dialog given the
 * name), lists the models as File > Open's database view does and opens the saved one again, printing
 * each step (a button it needs disabled ends it). Arguments: the model's name and the program's main class, then
 * any more jobs of the flow as IP=FLAG (the job's IP number, and whether it "is velocity authority").
 */
public class DatabaseUser {

	public static void main(String[] args) throws Exception {
		String name = args[0];
		Method entry = Class.forName(args[1]).getMethod("main", String[].class);
		new Thread(() -> {
			try {
				entry.invoke(null, (Object) new String[0]);
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}).start();
		JFrame main = null;
		while (main == null) {
			Thread.sleep(200);
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof JFrame && frame.isDisplayable() && frame.isShowing() && ((JFrame) frame).getJMenuBar() instanceof SchedulingMenuBar) {
					main = (JFrame) frame;
				}
			}
		}
		SchedulingMenuBar menu = (SchedulingMenuBar) main.getJMenuBar();

		// a flow by the Projects tree's New Project Instance, then a job in it by Add Job (the root job type picked)
		Container[] projects = new Container[1];
		SwingUtilities.invokeAndWait(() -> {
			GuiFacade.getMainTabs().setSelectedIndex(0);
			JTabbedPane trees = ((MainSchedulingTab) GuiFacade.getMainTabs().getComponentAt(0)).getEditorTabs();
			trees.setSelectedIndex(trees.indexOfTab("Projects"));
			projects[0] = (Container) trees.getSelectedComponent();
		});
		BlockingQueue<AuroraMessage> made = on("DomainInsertFlow");
		click(projects[0], "New Project Instance");
		Identifier flow = (Identifier) await(made, "flow").getField("uniqueName");
		JTree tree = (JTree) find(projects[0], c -> c instanceof JTree);
		boolean[] picked = new boolean[1];
		while (!picked[0]) {
			Thread.sleep(200);
			SwingUtilities.invokeAndWait(() -> {
				for (int row = 0; row < tree.getRowCount(); row++) {
					tree.expandRow(row);
					Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
					if (node instanceof GuiModelElementWrapper && flow.equals(((GuiModelElementWrapper) node).getUniqueName())) {
						tree.setSelectionRow(row);
						picked[0] = true;
					}
				}
			});
		}
		BlockingQueue<AuroraMessage> added = on("DomainInsertActivityInFlow");
		click(projects[0], "Add Job");
		Dialog picker = awaitDialog("Select");
		SwingUtilities.invokeAndWait(() -> ((SelectionTreePanel) find(picker, c -> c instanceof SelectionTreePanel))
				.setSelection(Arrays.asList(GuiFacade.getGuiDataModel().getRootElement("activity"))));
		click(picker, "OK");
		await(added, "job");
		// more jobs, as Add Job makes them, with their IP numbers and velocity authority flags
		for (int i = 2; i < args.length; i++) {
			Map<String, Object> job = new HashMap<>();
			job.put("activity", GuiFacade.getGuiDataModel().getRootElement("activity").getUniqueName());
			job.put("flow", flow);
			job.put("slotsChangedArray", new ArrayList<>(Arrays.asList(new AttributeValue("IP Number", args[i].split("=")[0]),
					new AttributeValue("is velocity authority", Boolean.valueOf(args[i].split("=")[1])))));
			BlockingQueue<AuroraMessage> more = on("DomainInsertActivityInFlow");
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiAddActivityToFlow", job));
			await(more, "job");
		}

		// File > Save As, the database as the save destination: its dialog takes the model's name
		GuiFacade.getUserPreferences().getSelectedPreferences().setSaveDestination(IoStrategy.DATABASE);
		BlockingQueue<AuroraMessage> saved = on(FileSaveCoordinator.GUI_COMPLETE_SAVE_MSG);
		SwingUtilities.invokeLater(() -> menu.new SaveAsListener(new FileSaveCoordinator.SavePreferences()).actionPerformed(null));
		Dialog dialog = awaitDialog("Save schedule in database as:");
		JTextField nameField = (JTextField) find((Container) find(dialog, c -> c instanceof ModelInfoPanel), c -> c instanceof JTextField);
		SwingUtilities.invokeAndWait(() -> nameField.setText(name));
		click(dialog, "Save");
		await(saved, "save");
		System.out.println("Saved " + name);

		// File > Open's database view: the models it lists, and one of them opened
		List<String> listed = new ArrayList<>();
		for (ModelInfo info : GuiFacade.getDatabaseInterface().getKnownModels()) {
			listed.add(info.getName());
		}
		System.out.println("Listed " + listed);
		BlockingQueue<AuroraMessage> opened = on(FileLoadCoordinator.GUI_COMPLETE_LOAD_MSG);
		SwingUtilities.invokeLater(() -> menu.getFileLoadCoordinator().doReopen(new RecentFile(name, IoStrategy.DATABASE), true, true));
		await(opened, "open");
		int jobs = 0;
		List<GuiModelElementWrapper> flows = GuiFacade.getGuiDataModel().getElementsOfType("flow");
		for (GuiModelElementWrapper each : flows) {
			jobs += ((List<?>) each.getPropertyValue("activities")).size();
		}
		System.out.println("Opened " + ((ModelInfo) GuiFacade.getGuiDataModel().getFileInfo()).getName() + " with "
				+ flows.size() + " flow(s) and " + jobs + " job(s)");
		System.exit(0);
	}

	private static BlockingQueue<AuroraMessage> on(String msgType) {
		BlockingQueue<AuroraMessage> done = new LinkedBlockingQueue<>();
		GuiFacade.getDispatcher().subscribeToMessage(msgType, msg -> {
			done.add(msg);
			return Subscriber.CONTINUE_BROADCAST;
		});
		return done;
	}

	private static AuroraMessage await(BlockingQueue<AuroraMessage> done, String step) throws InterruptedException {
		AuroraMessage msg = done.poll(120, TimeUnit.SECONDS);
		if (msg == null) {
			System.out.println("No " + step);
			System.exit(1);
		}
		return msg;
	}

	/** The showing dialog of that title, once it is up. */
	private static Dialog awaitDialog(String title) throws InterruptedException {
		while (true) {
			Thread.sleep(200);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof Dialog && title.equals(((Dialog) window).getTitle())) {
					return (Dialog) window;
				}
			}
		}
	}

	/** Clicks the button of that text in the container once it shows enabled, as the user does; one that stays disabled ends the program. */
	private static void click(Container container, String text) throws Exception {
		AbstractButton button = null;
		for (long end = System.currentTimeMillis() + 60000; (button == null || !button.isEnabled()) && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
			button = (AbstractButton) find(container, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
		}
		if (button == null || !button.isEnabled()) {
			System.out.println(text + (button == null ? " not shown" : " disabled"));
			System.exit(1);
		}
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The first showing component in the container that passes the test. */
	private static Component find(Container container, Predicate<Component> test) {
		for (Component child : container.getComponents()) {
			Component found = test.test(child) && child.isShowing() ? child
					: child instanceof Container ? find((Container) child, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

