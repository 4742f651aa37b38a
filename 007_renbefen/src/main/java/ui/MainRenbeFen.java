/*
 * Opens a JavaFX window in which a domain file, a problem file and a heuristic are chosen, and in
 * which the Plan button parses both files and runs the planner off the UI thread. The start method
 * fills the fields with sample files when it finds them and lays a three-row form over a read-only
 * output area. The plan method reads the chosen values on the FX thread and hands them to a
 * background task. That task's handlers show the plan or the error and turn the button back on.
 */
package ui;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import javafx.application.Application;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import renbefen.RenbeFenNC;
import renbefen.model.Domain;
import renbefen.parser.DomainParser;
import renbefen.parser.ProblemParser;
import renbefen.planner.Plan;

/**
 * The planner's window: a domain file, a problem file and a heuristic to choose, a button that
 * plans, and the plan (or the error) below.
 */
public class MainRenbeFen extends Application {
	/** Where the sample files are looked for, from the project root or the module folder. */
	private static final String[] SAMPLE_DIRS = {"samples", "007_renbefen/samples"};

	private final TextField domainField = new TextField();
	private final TextField problemField = new TextField();
	private final ComboBox<RenbeFenNC.Heuristic> heuristicBox = new ComboBox<>();
	private final TextArea output = new TextArea();
	private final Button planButton = new Button("Plan");

	@Override
	public void start(Stage stage) {
		// The first directory holding the sample domain wins: the isEmpty check keeps a later
		// directory from overwriting it, and the problem path is set beside it without checking
		// that the file exists.
		for (String dir : SAMPLE_DIRS) {
			File d = new File(dir, "rescue-domain.apl");
			if (d.isFile() && domainField.getText().isEmpty()) {
				domainField.setText(d.getPath());
				problemField.setText(new File(dir, "rescue-p1.apl").getPath());
			}
		}
		heuristicBox.getItems().addAll(RenbeFenNC.Heuristic.values());
		heuristicBox.setValue(RenbeFenNC.Heuristic.hFF);
		output.setEditable(false);
		output.setStyle("-fx-font-family: monospace;");

		GridPane form = new GridPane();
		form.setHgap(8);
		form.setVgap(8);
		form.setPadding(new Insets(10));
		form.addRow(0, new Label("Domain"), domainField, browseButton(stage, domainField));
		form.addRow(1, new Label("Problem"), problemField, browseButton(stage, problemField));
		form.addRow(2, new Label("Heuristic"), heuristicBox, planButton);
		GridPane.setHgrow(domainField, Priority.ALWAYS);
		GridPane.setHgrow(problemField, Priority.ALWAYS);
		planButton.setOnAction(e -> plan());

		BorderPane root = new BorderPane(output);
		root.setTop(form);
		BorderPane.setMargin(output, new Insets(0, 10, 10, 10));
		stage.setTitle("RenbeFen planner");
		stage.setScene(new Scene(root, 720, 520));
		stage.show();
	}

	private Button browseButton(Stage stage, TextField field) {
		Button b = new Button("...");
		b.setOnAction(e -> {
			FileChooser chooser = new FileChooser();
			File current = new File(field.getText());
			// An empty or bare file name has no parent, so the chooser then opens at its own
			// default directory.
			if (current.getParentFile() != null && current.getParentFile().isDirectory()) {
				chooser.setInitialDirectory(current.getParentFile());
			}
			File f = chooser.showOpenDialog(stage);
			if (f != null) {
				field.setText(f.getPath());
			}
		});
		return b;
	}

	/** Parses both files and plans in a background thread, then shows the result. */
	private void plan() {
		// The values are read here on the FX thread, because the task's call method runs on
		// another thread and must not touch the controls.
		String domainFile = domainField.getText();
		String problemFile = problemField.getText();
		RenbeFenNC.Heuristic heuristic = heuristicBox.getValue();
		Task<Plan> task = new Task<Plan>() {
			@Override
			protected Plan call() throws Exception {
				Domain domain;
				try (Reader r = new FileReader(domainFile)) {
					domain = new DomainParser(r).Domain();
				}
				ProblemParser pparser;
				try (Reader r = new FileReader(problemFile)) {
					pparser = new ProblemParser(r);
					pparser.Problem(domain);
				}
				return RenbeFenNC.run(pparser, heuristic, null);
			}
		};
		// Task runs its succeeded and failed handlers on the FX application thread, so they may
		// update the controls directly.
		task.setOnSucceeded(e -> {
			output.setText(String.valueOf(task.getValue()));
			planButton.setDisable(false);
		});
		task.setOnFailed(e -> {
			output.setText("Error: " + task.getException().getMessage());
			planButton.setDisable(false);
		});
		// While a task runs, the button stays disabled, so it cannot start a second planning until
		// one of the handlers re-enables it.
		planButton.setDisable(true);
		output.setText("Planning ...");
		Thread t = new Thread(task, "planning");
		// As a daemon thread, a search still running does not keep the JVM alive once the window
		// is closed.
		t.setDaemon(true);
		t.start();
	}
}
