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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.FileLoadCoordinator;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RecentFile;
import com.drarator.aurora.ui.view.database.ModelInfoPanel;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;

/**
 * A user of the desktop program (AuroraEntry) or of the networked client (AuroraEntryClient), started
 * as its main starts it, in a JVM of its own: makes a flow, saves the model to the database by File >
 * Save As (its dialog given the name), lists the models as File > Open's database view does and opens
 * the saved one again, printing each step. Arguments: the model's name and the program's main class, then
 * any jobs of the flow as IP=FLAG (the job's IP number, and whether it "is velocity authority").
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
				if (frame instanceof JFrame && frame.isShowing() && ((JFrame) frame).getJMenuBar() instanceof SchedulingMenuBar) {
					main = (JFrame) frame;
				}
			}
		}
		SchedulingMenuBar menu = (SchedulingMenuBar) main.getJMenuBar();

		// a flow, as the Projects tree's New Instance makes it
		Map<String, Object> flow = new HashMap<>();
		flow.put("parent", GuiFacade.getGuiDataModel().getRootElement("flow").getUniqueName());
		flow.put("isInstance", true);
		CountDownLatch made = on("DomainInsertFlow");
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiCreateFlow", flow));
		await(made, "flow");
		// its jobs, as Add Job makes them, with their IP numbers and velocity authority flags
		Object flowId = _last.getField("uniqueName");
		for (int i = 2; i < args.length; i++) {
			Map<String, Object> job = new HashMap<>();
			job.put("activity", GuiFacade.getGuiDataModel().getRootElement("activity").getUniqueName());
			job.put("flow", flowId);
			job.put("slotsChangedArray", new ArrayList<>(Arrays.asList(new AttributeValue("IP Number", args[i].split("=")[0]),
					new AttributeValue("is velocity authority", Boolean.valueOf(args[i].split("=")[1])))));
			CountDownLatch added = on("DomainInsertActivityInFlow");
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiAddActivityToFlow", job));
			await(added, "job");
		}

		// File > Save As, the database as the save destination: its dialog takes the model's name
		GuiFacade.getUserPreferences().getSelectedPreferences().setSaveDestination(IoStrategy.DATABASE);
		CountDownLatch saved = on(FileSaveCoordinator.GUI_COMPLETE_SAVE_MSG);
		SwingUtilities.invokeLater(() -> menu.new SaveAsListener(new FileSaveCoordinator.SavePreferences()).actionPerformed(null));
		Dialog dialog = null;
		while (dialog == null) {
			Thread.sleep(200);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof Dialog && "Save schedule in database as:".equals(((Dialog) window).getTitle())) {
					dialog = (Dialog) window;
				}
			}
		}
		JTextField nameField = (JTextField) find((Container) find(dialog, c -> c instanceof ModelInfoPanel), c -> c instanceof JTextField);
		SwingUtilities.invokeAndWait(() -> nameField.setText(name));
		SwingUtilities.invokeLater(((AbstractButton) find(dialog, c -> c instanceof AbstractButton
				&& "Save".equals(((AbstractButton) c).getText())))::doClick);
		await(saved, "save");
		System.out.println("Saved " + name);

		// File > Open's database view: the models it lists, and one of them opened
		List<String> listed = new ArrayList<>();
		for (ModelInfo info : GuiFacade.getDatabaseInterface().getKnownModels()) {
			listed.add(info.getName());
		}
		System.out.println("Listed " + listed);
		CountDownLatch opened = on(FileLoadCoordinator.GUI_COMPLETE_LOAD_MSG);
		SwingUtilities.invokeLater(() -> menu.getFileLoadCoordinator().doReopen(new RecentFile(name, IoStrategy.DATABASE), true, true));
		await(opened, "open");
		System.out.println("Opened " + ((ModelInfo) GuiFacade.getGuiDataModel().getFileInfo()).getName() + " with "
				+ GuiFacade.getGuiDataModel().getElementsOfType("flow").size() + " flow(s)");
		System.exit(0);
	}

	/** The last message that one of on's latches counted. */
	private static AuroraMessage _last;

	private static CountDownLatch on(String msgType) {
		CountDownLatch done = new CountDownLatch(1);
		GuiFacade.getDispatcher().subscribeToMessage(msgType, msg -> {
			_last = msg;
			done.countDown();
			return Subscriber.CONTINUE_BROADCAST;
		});
		return done;
	}

	private static void await(CountDownLatch done, String step) throws InterruptedException {
		if (!done.await(120, TimeUnit.SECONDS)) {
			System.out.println("No " + step);
			System.exit(1);
		}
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

