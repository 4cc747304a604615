package com.velsavia.apps.uniformity;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The window of Unicorr: the user chooses the image to correct, the order of the polynomial bias
 * field, odd-even slice correction, the maximum number of iterations, and optionally files to
 * write the correction parameters to or read them from; a {@link UniformityWorker} then corrects
 * the image, writing the result to a file or loading it into the viewer.
 */
public class MainWindow extends ImageOrganiserFrame
{
    /**
     * The fields for the input image, the output image, the parameter files and the iterations.
     */
    private final JTextField inputField = new JTextField(25),
        outputField = new JTextField(25),
        writeParametersField = new JTextField(25),
        readParametersField = new JTextField(25),
        maxIterationsField = new JTextField("2000", 6);

    /**
     * The polynomial order buttons.
     */
    private final JRadioButton linearButton = new JRadioButton("Linear"),
        quadraticButton = new JRadioButton("Quadratic", true),
        cubicButton = new JRadioButton("Cubic");

    /**
     * Whether odd-even slice correction is applied.
     */
    private final JCheckBox oddEvenBox = new JCheckBox("Odd-even slice correction");

    /**
     * Creates the window, for use without an application context.
     */
    public MainWindow()
    {
        // The cast makes the null select the AppContext constructor, so the window works without a
        // viewer.
        this((AppContext)null);
    }

    /**
     * Creates the window.
     *
     * @param app the application context that displays images, or null.
     */
    public MainWindow(final AppContext app)
    {
        // Unlike the registration windows, no preferences node is given.
        super(app, "Uniformity Correction", (Preferences)null);
        this.setActionDescription("uniformity correction");
        this.doItButton.setText("Correct");
        // The input is prefilled with the context's current file, when there is one.
        if (app != null && app.getFileName() != null)
            this.inputField.setText(app.getFileName());

        // The group makes the three orders mutually exclusive. Quadratic starts selected.
        ButtonGroup orderGroup = new ButtonGroup();
        JPanel orderPanel = new JPanel();
        for (JRadioButton b : new JRadioButton[] {this.linearButton, this.quadraticButton, this.cubicButton})
        {
            orderGroup.add(b);
            orderPanel.add(b);
        }
        orderPanel.add(this.oddEvenBox);

        JPanel panel = new JPanel(new GridBagLayout());
        this.addFileRow(panel, 0, "Image to correct: ", this.inputField, "The image whose non-uniformity is corrected");
        this.addFileRow(panel, 1, "Corrected image: ", this.outputField, "The file the corrected image is written to");
        this.addFileRow(panel, 2, "Write parameters to: ", this.writeParametersField, "Optional file to write the correction parameters to");
        this.addFileRow(panel, 3, "Read parameters from: ", this.readParametersField, "Optional file to read the correction parameters from, instead of finding them");
        GridBagConstrainer.constrain(panel, new JLabel("Polynomial: "), 0, 4, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
        GridBagConstrainer.constrain(panel, orderPanel, 1, 4, 2, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(panel, new JLabel("Maximum iterations: "), 0, 5, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
        GridBagConstrainer.constrain(panel, this.maxIterationsField, 1, 5, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);

        this.getContentPane().setLayout(new GridBagLayout());
        GridBagConstrainer.constrain(this.getContentPane(), panel, 0, GridBagConstraints.RELATIVE, 1, 1,
                                     GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(this.getContentPane(), this.outputPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(this.getContentPane(), this.bottomPanel, 0, GridBagConstraints.RELATIVE, 1, 1,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTH, 1.0, 0.0, 0, 0, 0, 0);
        this.pack();
        this.showStatus("choose the image to correct");
    }

    /**
     * Adds a labelled file name field with a browse button as a row of a panel.
     *
     * @param panel   the panel.
     * @param row     the row.
     * @param label   the label text.
     * @param field   the field.
     * @param tooltip the tool tip of the field.
     */
    private void addFileRow(JPanel panel, int row, String label, JTextField field, String tooltip)
    {
        field.setToolTipText(tooltip);
        JButton browse = new JButton("Browse ...");
        browse.addActionListener(e ->
        {
            JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
            // A neutral Select button is used because the same kind of row names files to read and
            // files to write.
            if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION)
                field.setText(chooser.getSelectedFile().getPath());
        });
        GridBagConstrainer.constrain(panel, new JLabel(label), 0, row, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
        GridBagConstrainer.constrain(panel, field, 1, row, 1, 1,
                                     GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        GridBagConstrainer.constrain(panel, browse, 2, row, 1, 1,
                                     GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 2, 0, 0);
    }

    /**
     * Returns the text of a field, or null if it is empty.
     *
     * @param field the field.
     * @return the trimmed text, or null.
     */
    private static String textOrNull(JTextField field)
    {
        String text = field.getText().trim();
        // Blank fields become null, so optional files reach the worker as null rather than as an
        // empty string.
        return text.length() == 0 ? null : text;
    }

    /**
     * Starts the correction of the chosen image.
     *
     * @throws InvalidArgumentException if the settings are not valid.
     */
    @Override
    public void doIt()
        throws InvalidArgumentException
    {
        String inputName = textOrNull(this.inputField);
        if (inputName == null)
            throw new InvalidArgumentException("please choose the image to correct");
        int maxIterations;
        try
        {
            maxIterations = Integer.parseInt(this.maxIterationsField.getText().trim());
        }
        catch (NumberFormatException e)
        {
            // The message shows the raw text as typed, before trimming.
            throw new InvalidArgumentException("bad maximum number of iterations: " + this.maxIterationsField.getText());
        }
        // Zero and negative counts are rejected here, before any image is opened.
        if (maxIterations < 1)
            throw new InvalidArgumentException("the maximum number of iterations must be at least 1");
        // the result goes to a file, or, into the viewer
        boolean toFile = this.saveToDiskButton.isSelected() || this.imageDisplayer == null;
        String outputName = textOrNull(this.outputField);
        // An output name is required only when writing to a file. When the result goes to the
        // viewer, the name is ignored and null is passed.
        if (toFile && outputName == null)
            throw new InvalidArgumentException("please name the corrected image file");
        // Quadratic is the fallback when neither linear nor cubic is selected, which matches its
        // initial selection.
        PolynomialType order = this.linearButton.isSelected() ? PolynomialType.LINEAR :
                               this.cubicButton.isSelected() ? PolynomialType.CUBIC : PolynomialType.QUADRATIC;
        MultiSliceImage image;
        try
        {
            // The image is used as returned by getInstance, without a clone.
            image = MultiSliceImage.getInstance(inputName);
        }
        catch (MultiSliceImageException | IOException e)
        {
            throw new InvalidArgumentException("couldn't open " + inputName + ": " + e.getMessage());
        }
        // The worker gets either a displayer or an output path, never both. File.getPath
        // normalises the name: on Unix, "out//img/" becomes "out/img".
        UniformityWorker worker = new UniformityWorker(image,
                                                       this,
                                                       toFile ? (AppContext)null : this.imageDisplayer,
                                                       toFile ? new File(outputName).getPath() : (String)null,
                                                       textOrNull(this.writeParametersField),
                                                       textOrNull(this.readParametersField),
                                                       toFile,
                                                       false,
                                                       order,
                                                       this.oddEvenBox.isSelected(),
                                                       maxIterations,
                                                       false);
        // Handed to the frame before it starts, so the frame knows the worker even if it finishes
        // at once.
        this.addActionWorker(worker);
        this.showStatus("correcting ...");
        worker.execute();
    }
} // class MainWindow
