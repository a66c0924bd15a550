/*
 * Builds the main window of a desktop tool that drives Vensim through a Vensim object, simulates a
 * loaded model and passes a chosen variable's series to barlas.testhy, whose table holds one value
 * per pattern in Models. The usage Choice selects one of four modes and reshapes the panels;
 * buttons are then enabled step by step (open, load, simulate, list variables, pick a variable,
 * pick and confirm parameters, pick a pattern), and each step leaves data in shared fields such as
 * tpoints, rval, tval, selectedParameter, parTrials and trialNf for the next. Run classifies a
 * single series and fills the pattern table. Calibrate simulates every combination of confirmed
 * parameter values and keeps the best-scoring one, which Final Graph replays. Once a run or
 * calibration starts, isrun and iscalibrate block further mode and pattern changes until Restart
 * disposes the frame and builds a new one.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The frame registers itself as the action listener of its AWT buttons and Restart, and as the
 * item listener of its Choices, so actionPerformed and itemStateChanged tell controls apart only
 * by comparing the event source.
 */
public class VensimApp2 extends JFrame implements
        ActionListener, MouseListener, ItemListener, WindowListener, Serializable {

    static final int APPWIDTH = 1100, APPHEIGHT = 800;          //width and height of the application
    /**
     * Row i describes pattern i as a short code, a description and i written as text. The
     * hypothesis Choice lists the codes after two leading items, the gb buttons take them in row
     * order, and results from testhy are mapped back with Models[result[1]-1], so the row order
     * ties all three together.
     */
    private String[][] Models = new String[][] {                //general behaviour pattern names  and descriptions to be used in test output
            {"ZERO", "Zero", "0"},                                      // 0
            {"CONST", "Constant", "1"},                                 // 1
            {"PLINR", "Linear with positive slope", "2"},               // 2
            {"NLINR", "Linear with negative slope", "3"},               // 3
            {"NEXGR", "Negative Exponential Growth", "4"},              // 4
            {"SSHGR", "S-shaped growth", "5"},                          // 5
            {"PEXGR", "Positive Exponential Growth", "6"},              // 6
            {"GR1DA", "Growth with decreasing rate followed by decline to equilibrium (Growth level is less than decline level)", "7"},         // 7
            {"GR1DB", "Growth with decreasing rate followed by decline to equilibrium (Growth level is greater than decline level)", "8"},         // 8
            {"GR2DA", "S-shaped growth and decline to equilibrium (Growth level is less than decline level)", "9"}, // 9
            {"GR2DB", "S-shaped exponential growth and decline to equilibrium (Growth level is greater than decline level)", "10"}, //10
            {"D1PEG", "Decline with increasing rate followed by positive exponential growth.", "11"},                               //11
            {"D2PEG", "S-shaped decline followed by positive exponential decline.", "12"},                                          //12
            {"NEXDC", "Negative exponential decline.", "13"},                           //13
            {"SSHDC", "S-shaped decline.", "14"},                                       //14
            {"PEXDC", "Positive exponenetial decline.", "15"},                          //15
            {"D1GRA", "Decline with increasing rate followed by growth to equlibrium (Decline level is less than growth level)", "16"},                  //16
            {"D1GRB", "Decline with decreasing rate followed by growth to equlibrium (Growth level is less than growth level)", "17"},                   //17
            {"D2GRA", "S-shaped decline and growth to equilibrium (Decline level is less than growth level)", "18"},                //18
            {"D2GRB", "S-shaped decline and growth to equilibrium (Decline level is greater than growth level)", "19"},             //19
            {"G1PED", "Decline with decreasing rate followed by positive exponential decline.", "20"},                              //20
            {"G2PED", "S-shaped growth followed by positive exponential decline.", "21"},                                           //21
            {"OSCCT", "Oscillation around constant mean.", "22"},                           //22
            {"OSCGR", "Oscillation around linearly growing trend.", "23"},                  //23
            {"OSCDC", "Oscillation around linearly declining trend.", "24"}                 //24
    };
    /**
     * The convergence Choice holds these two items, and its selected index, 0 or 1, is passed
     * straight to testhy.
     */
    private String[] ConvergenceTypes = new String[] {"Convergence to zero", "Convergence to nonzero"};    //convergence types to be used in test output
    /**
     * Each picture is loaded from the classpath root and pairs with the Models row of the same
     * code, as the gb buttons and the icon chain in itemStateChanged show.
     */
    ImageIcon imzero0 = new ImageIcon(getClass().getResource("/zero0.gif"));
    ImageIcon imconst = new ImageIcon(getClass().getResource("/const.gif"));
    ImageIcon imd1gra = new ImageIcon(getClass().getResource("/d1gra.gif"));
    ImageIcon imd1grb = new ImageIcon(getClass().getResource("/d1grb.gif"));
    ImageIcon imd1peg = new ImageIcon(getClass().getResource("/d1peg.gif"));
    ImageIcon imd2gra = new ImageIcon(getClass().getResource("/d2gra.gif"));
    ImageIcon imd2grb = new ImageIcon(getClass().getResource("/d2grb.gif"));
    ImageIcon imd2peg = new ImageIcon(getClass().getResource("/d2peg.gif"));
    ImageIcon img1ped = new ImageIcon(getClass().getResource("/g1ped.gif"));
    ImageIcon img2ped = new ImageIcon(getClass().getResource("/g2ped.gif"));
    ImageIcon imgr1da = new ImageIcon(getClass().getResource("/gr1da.gif"));
    ImageIcon imgr1db = new ImageIcon(getClass().getResource("/gr1db.gif"));
    ImageIcon imgr2da = new ImageIcon(getClass().getResource("/gr2da.gif"));
    ImageIcon imgr2db = new ImageIcon(getClass().getResource("/gr2db.gif"));
    ImageIcon imnexdc = new ImageIcon(getClass().getResource("/nexdc.gif"));
    ImageIcon imnexgr = new ImageIcon(getClass().getResource("/nexgr.gif"));
    ImageIcon imnlinr = new ImageIcon(getClass().getResource("/nlinr.gif"));
    ImageIcon imoscct = new ImageIcon(getClass().getResource("/oscct.gif"));
    ImageIcon imoscdc = new ImageIcon(getClass().getResource("/oscdc.gif"));
    ImageIcon imoscgr = new ImageIcon(getClass().getResource("/oscgr.gif"));
    ImageIcon impexdc = new ImageIcon(getClass().getResource("/pexdc.gif"));
    ImageIcon impexgr = new ImageIcon(getClass().getResource("/pexgr.gif"));
    ImageIcon implinr = new ImageIcon(getClass().getResource("/plinr.gif"));
    ImageIcon imsshdc = new ImageIcon(getClass().getResource("/sshdc.gif"));
    ImageIcon imsshgr = new ImageIcon(getClass().getResource("/sshgr.gif"));
    ImageIcon imgotorun = new ImageIcon(getClass().getResource("/gotorun.gif"));
    /**
     * immenu is the icon jgraphbutton shows at start and whenever the blank item or Show All
     * Patterns is picked.
     */
    ImageIcon immenu = new ImageIcon(getClass().getResource("/menu.gif"));

    /**
     * p1 sits west and stacks p3, p4 and p5; p2 fills the centre with p2a for the two canvases,
     * p2b for the results text and pattern table, and p2c for Run, Calibrate and Restart.
     */
    private Panel p1, p2, p2a, p2b, p2c, p2d, p3, p4 ,p5;       //Panels
    private TextField filename;                         //text field for showing the selected filename
    TextField directory;                                //text filed for showing the selected directory
    private TextArea ta1, ta2;                                  //textareas
    private TextField tf1, tf2, tf3, tf4;
    private Button bsimulate,b3,b5,b6,b7,bvariables,brelated,b10,bload,bopen,bgraph,bgraph2,bparameter,range;            //buttons of the application
    private Button runbutton ;                          //button for running the simulation
    private Button runcalibration;
    /**
     * Each frame owns its own Vensim object, so restart, which builds a new frame, also builds a
     * new one.
     */
    private Vensim                              vensim = new Vensim();                                              //connection to vensim
    /**
     * oc draws the chosen variable from the base run on Graph Results; oc2 draws the mode-2 run
     * and the Final Graph run, and is hidden in mode 1.
     */
    private OutputCanvas                        oc;             //Output canvas for displaying the results from vensim
    private OutputCanvas                        oc2;
    /**
     * variable lists model variables and parameter lists model parameters. Both are cleared on load
     * and on mode change and refilled from Vensim.
     */
    Choice         variable, parameter, hypothesis, convergence,usage;
    private JScrollPane 						scrollpane;
    private Label  l1,l2,l3,l4,lchoice, lchoiceresult,lfake,lmin,lmax,lstep,lpar,lconverge,lusage;          //labels
    private TextField              varname, parname,tfparMIN,tfparMAX,tfstep;
    static VensimApp2 vensimApp;                                    //vensim interface application instance
    /**
     * Point count of the last get_data call for the chosen variable. Several handlers reuse
     * whatever value it was left with.
     */
    private int tpoints;                                          //global variable for the number of the data points of the selected variable
    /**
     * Every variable read in the handlers lands in these 500-entry buffers, and only the first
     * tpoints entries belong to the latest read.
     */
    float[] rval, tval;                                 //used to store the values recieved from the vensim via "get_data" command
    /**
     * rval2 is filled only for a single-point variable; yval and xval are 10-entry buffers used
     * while probing names for the parameter list.
     */
    float[] rval2, yval, xval;        //rval2 for drawing constants
    /**
     * Sized to the point count of the variable chosen in the variable Choice. Later runs copy
     * tpoints values into them, so they assume the count has not grown since that choice.
     */
    float[] sval, tval2, timeaxis;                    //sval=rval for drawing, tval2=tval for drawing
    /**
     * rval3 and uval3 hold the chosen variable's base-run series as doubles for mode 1; rval4 and
     * uval4 hold the series of each later run before it goes to testhy.
     */
    double[] rval3,rval4,uval3,uval4;
    /**
     * Index 0 holds the typed min or single value and index 1 the typed max, kept as text before
     * parsing.
     */
    private String[] parameterValue;                              //min and max values entered for a parameter
    /**
     * Slot i holds the i-th chosen parameter name; slots below f have been confirmed and are the
     * ones sent with SETVAL, while slot f holds a pending choice.
     */
    private String[] selectedParameter;                               //String variable for string reading from Choice
    private String selectedVariable;                        //String variable for string reading from Choice
    private String vensimCommand;                           //String variable; for vensim commands
    private String selectedUsage;
    private String trialN, incval, minval;
    /**
     * setN starts at 1 and becomes the number of parameter combinations when Calibrate runs.
     */
    int setN, f ;
    /**
     * Parsed by Confirm from the text fields; incvalue is the step between neighbouring trial
     * values of one parameter.
     */
    float trial, minf, maxf, incvalue;              //variables associated with a parameter
    float minvalf;
    /**
     * trialNf[i] is how many trial values slot i has, 0 while it is unconfirmed. Load sets every
     * slot back to 0, and only the nonzero slots enter the combinations Calibrate builds.
     */
    float[] trialNf ;
    /**
     * Bounds the slots of selectedParameter and trialNf and the rows of parTrials; Confirm and the
     * parameter Choice warn once it is reached.
     */
    int max_par = 100; //max number of parameters (f) to be changed in order to do validation test
    int k,t,cc;
    /**
     * karr[i] copies slot i's value count and kmult[i] is the running product of counts from slot
     * 0 to i, so the last nonzero entry of kmult is the number of combinations.
     */
    int[] karr,kmult;
    /**
     * One row per combination and one column per confirmed parameter, filled so that the rows
     * cover every combination once.
     */
    float[][] set;
    /**
     * Holds the best row of set after Calibrate; Final Graph sends these values to Vensim.
     */
    float[] gr2;
    /**
     * Row i lists up to 20 evenly spaced trial values for slot i; mode 2 stores one value in
     * column 0.
     */
    float[][] parTrials;
    int[] t2;
    private String[] vlist;
    /**
     * Opened in the constructor and handed to each barlas created; restart closes it.
     */
    private InputStream sP; //for training data
    /**
     * dir and modelname come from the Open dialog; in mode 4 that dialog picks the data file, and
     * dir2 and modelname2 come from the second dialog, which picks the model.
     */
    private String dir;
    private String dir2;
    private String modelname;
    private String modelname2;
    private String TrainingFilePath;
    private String dataInputFileName;
    private String dataInputFilePath;
    /**
     * Only restart, by building a new frame, brings isrun and iscalibrate back to false.
     */
    boolean isrun, iscalibrate, isvariableselected;               //boolean variables
    /**
     * The hypothesis index minus 2: -2 for the blank item, -1 for Show All Patterns, and 0 to 24
     * for Models rows.
     */
    int clsIndex;                                           //int variables
    double[] inputData;
    float[] rawData;
    barlas barsim;
    /**
     * likelihoods has one score per parameter combination; likelihoods2 has one value per pattern
     * for the loaded input data in mode 4.
     */
    double[] likelihoods,likelihoods2 ;
    double likelihood;
    /**
     * Left holding the largest value seen by the latest max2 call.
     */
    double  MAXX;
    /**
     * Return code of the latest vensim.command or check_status call; the handlers treat 1 from
     * command as success and 0 as failure.
     */
    private int result;
    private JTable jtable1;
    /**
     * Seven rows by eight columns: even columns carry pattern codes in Models order running down
     * each column, and odd columns receive the matching value from testhy.
     */
    Object [][] objArr;
    /**
     * res is the row of set with the best score; res2 is the pattern that fits the input data best
     * in mode 4.
     */
    int res,res2 ;
    /**
     * Eight blank column headers, one per objArr column.
     */
    String[] titles ;
    FileDialog d;

    private JLabel lpattern;
    /**
     * The gb buttons each show one pattern picture with its code and are placed together in panel
     * for the All Patterns window.
     */
    private JButton jrestartbutton, gb1,gb2,gb3,gb4,gb5,gb6,gb7,gb8,gb9,gb10,gb11,gb12,gb13,gb14,
            gb15,gb16,gb17,gb18,gb19,gb20,gb21,gb22,gb23,gb24,gb25,jgraphbutton,
            jpattern, jButton1;
    private Label jlload,jlload2;
    private TextField jtfload,jtfload2;
    private Panel jp6;
    private JPanel panel;


    /**
     * Builds every control, fills the usage, hypothesis and convergence Choices and sizes the
     * shared buffers. Each AWT button starts disabled, while Restart and the Choices stay usable,
     * and the frame is made visible partway through, so it appears before construction finishes.
     */
    public VensimApp2(){

        /* inıtıalıze some gloabal variables*/
        isrun=false;
        iscalibrate = false;
        isvariableselected = false;
        directory = new TextField();
        variable= new Choice();
        parameter = new Choice();
        hypothesis = new Choice();
        convergence = new Choice();
        usage=new Choice();
        f=0;
        trialNf = new float[max_par];
        // Holds a single 0 until Calibrate rebuilds it with max_par entries.
        karr=new int [] {0};
        setN=1;
        // max_par rows of 20 values each; 20 is also the upper bound Confirm checks for the number
        // of values.
        parTrials = new float [max_par][20];
        // Column 0 lists patterns 0 to 6, column 2 patterns 7 to 13, column 4 patterns 14 to 20
        // and column 6 patterns 21 to 24, whose last three rows stay empty.
        objArr= new Object [][] {
                {"ZERO0",null,"GR1DA",null,"SSHDC",null,"G2PED",null},
                {"CONST", null,"GR1DB",null,"PEXDC",null,"OSCCT",null},
                {"PLINR",null,"GR2DA",null,"D1GRA",null,"OSCGR",null},
                {"NLINR",null,"GR2DB",null,"D1GRB",null,"OSCDC",null},
                {"NEXGR",null,"D1PEG",null,"D2GRA",null,null,null},
                {"SSHGR",null,"D2PEG",null,"D2GRB",null,null,null},
                {"PEXGR",null,"NEXDC",null,"G1PED",null,null,null}
        };
        titles = new String[] {"", "","","","","","",""};
        try{
            // getResourceAsStream returns null rather than throwing when the resource is missing,
            // so sP can be null after this block without the message being printed.
            sP = getClass().getResourceAsStream("/TRAININGDATA.txt");
        }
        catch(Exception e) {
            System.out.println("Exception getting file: " + e.getMessage());
        }

        /* create upper panel */
        setSize( APPWIDTH , APPHEIGHT );
        getContentPane().setLayout( new BorderLayout(20,20) );
        setTitle("SIS Validity Testing and Calibration Software (Java to Vensim Interface) Version 2006.02");

        p1 = new Panel();
        p1.setLayout( new BorderLayout(20,20) );
        getContentPane().add( p1, BorderLayout.WEST );

        p2 = new Panel();
        p2.setLayout( new BorderLayout(10,10) );
        getContentPane().add( p2, BorderLayout.CENTER );

        p3 = new Panel();
        // A GridLayout with a fixed row count adds columns as needed: the ten controls added to p3
        // below give 6 rows by 2 columns.
        p3.setLayout( new GridLayout(6,1,5,5) );
        p1.add( p3, BorderLayout.NORTH );

        p4 = new Panel();
        // The twelve controls added to p4 below fill its 6 rows in 2 columns.
        p4.setLayout( new GridLayout(6,1,1,5) );
        p1.add( p4, BorderLayout.CENTER );

        p5 = new Panel();
        // The six controls added to p5 below fill its 4 rows in 2 columns, leaving two cells
        // empty.
        p5.setLayout( new GridLayout(4,1,5,1) );
        p1.add( p5, BorderLayout.SOUTH );

        p2a = new Panel();
        p2a.setLayout( new GridLayout(1,1,5,1) );
        p2.add( p2a, BorderLayout.NORTH );

        p2b = new Panel();
        // ta1, the table header and the table fill three of its four rows.
        p2b.setLayout( new GridLayout(4,1,1,1) );
        p2.add( p2b, BorderLayout.CENTER );

        p2c = new Panel();
        // One row each for Run, Calibrate and Restart.
        p2c.setLayout( new GridLayout(3,1,1,1) );
        p2.add( p2c, BorderLayout.SOUTH );

        //General layout controls and buttons
        p3.add(usage);
        lusage=new Label("");
        // An empty label that takes the grid cell beside the usage Choice, since the grid fills
        // row by row.
        p3.add(lusage);
        // The item index is the mode number the handlers test: 0 is the prompt, 1 and 2 are
        // validity testing, 3 and 4 are calibration.
        usage.addItem("SELECT USAGE MODE:");
        usage.addItem("Validity Testing with Default Parameters");
        usage.addItem("Validity Testing by Setting Parameters");
        usage.addItem("Parameter Calibration with Specified Pattern");
        usage.addItem("Parameter Calibration with Input Data");
        usage.addItemListener(this);

        bopen = new Button("Open Vensim Model");
        // disable() is the older form of setEnabled(false); choosing a usage mode enables this
        // button.
        bopen.disable();
        p3.add(bopen);
        bopen.addActionListener( this );

        //create the text field that shows the name of the file
        filename = new TextField(15);
        p3.add(filename);
        // Shows the chosen file name, or a cancel note, and cannot be typed into.
        filename.setEditable(false);

        bload = new Button("Load Model");
        // Enabled by showOpenDialog as soon as the dialog opens, whether or not a file is then
        // chosen.
        bload.disable();
        p3.add(bload);
        bload.addActionListener( this );

        bsimulate=new Button("Simulate");
        // Load enables Simulate at its start; outside mode 4 it disables it again when no model
        // file was chosen.
        bsimulate.disable();
        p3.add(bsimulate);
        bsimulate.addActionListener( this );

        bvariables=new Button("Get Variable List");
        // Simulate enables this button, and pressing it disables it again until the next Simulate.
        bvariables.disable();
        p3.add(bvariables);
        bvariables.addActionListener( this );

        p3.add(variable);
        // Picking a variable reads its base-run series and enables Graph Results, Get Related
        // Variables and Get Parameter List.
        variable.addItemListener(this);

        bgraph=new Button("Graph Results");
        bgraph.disable();
        p3.add(bgraph);
        bgraph.addActionListener( this );

        brelated=new Button("Get Related Variables");
        // Enabled only by a variable choice, so selectedVariable is set whenever this can be
        // pressed.
        brelated.disable();
        p3.add(brelated);
        brelated.addActionListener( this );

        bparameter=new Button("Get Parameter List");
        bparameter.disable();
        p4.add(bparameter);
        bparameter.addActionListener( this );

        p4.add(parameter);
        // Picking a parameter fills the pending slot and enables Confirm unless the name was
        // confirmed before.
        parameter.addItemListener(this);

        lpar= new Label("Selected Parameter: ");
        p4.add(lpar);
        parname=new TextField(10);
        p4.add(parname);
        // Shows the pending parameter name; it cannot be typed into.
        parname.setEditable(false);


        lmin = new Label("Min Value: ");
        p4.add(lmin);
        tfparMIN=new TextField(5);
        // Mode 2 uses only this field, relabelled as the value to set.
        p4.add(tfparMIN);

        lmax= new Label("Max Value: ");
        p4.add(lmax);
        tfparMAX=new TextField(5);
        p4.add(tfparMAX);

        lstep = new Label("No. of  Values In the Interval: ");
        p4.add(lstep);
        tfstep=new TextField(5);
        // Number of evenly spaced values from min to max, accepted from 1 to 20.
        p4.add(tfstep);

        bgraph2=new Button("Final Graph");
        // Calibrate enables Final Graph once its checks pass.
        bgraph2.disable();
        p4.add(bgraph2);
        bgraph2.addActionListener( this );

        range=new Button("Confirm Range");
        // Its label switches between Confirm Value in mode 2 and Confirm Range in modes 3 and 4.
        range.disable();
        p4.add(range);
        range.addActionListener( this );


        l4= new Label("Select Hypothesized Graph: ");
        p5.add(l4);
        p5.add(hypothesis);
        hypothesis.addItemListener(this);
        // The blank item and Show All Patterns take indexes 0 and 1, so Models row i sits at index
        // i+2.
        hypothesis.addItem("");

        hypothesis.addItem("Show All Patterns");
        for( int i=0; i< Models.length; i++){
            hypothesis.addItem(Models[i][0]);
        }
        ta2 = new TextArea ( "Graph Description:", 3, 10);
        // Shows the description of the chosen pattern.
        ta2.setEditable(false);
        p5.add(ta2);

        jgraphbutton=new JButton();
        // Displays the chosen pattern's picture, which itemStateChanged sets.
        jgraphbutton.disable();
        jgraphbutton.setBackground (new Color (225, 200, 255));
        jgraphbutton.setIcon(immenu);
        p5.add(jgraphbutton);


        lconverge= new Label("Select Convergence Type: ");
        p5.add(lconverge);
        p5.add(convergence);
        convergence.addItemListener(this);
        // Item index equals the ConvergenceTypes index.
        for( int i=0; i< ConvergenceTypes.length; i++){
            convergence.addItem(ConvergenceTypes[i]);
        }

        //create results screen
        ta1 = new TextArea( "RESULTS SCREEN ", 25, 10 );
        // The shared results screen; handlers replace its whole text with setText each time.
        ta1.setEditable(false);
        p2b.add( ta1 ); //create the results screen


        runbutton = new Button( "Run the test" );
        // The hypothesis Choice enables Run once a variable is chosen and a real pattern is
        // picked.
        runbutton.disable();
        runbutton.setFont( new Font("Dialog", Font.BOLD, 18) );
        p2c.add( runbutton );
        runbutton.addActionListener( this );

        runcalibration = new Button( "Calibrate");
        // Enabled by the hypothesis Choice like Run, and also by Confirm in mode 4, where the
        // hypothesis Choice is hidden.
        runcalibration.disable();
        runcalibration.setFont(new Font("Dialog", Font.BOLD, 18));
        p2c.add(runcalibration);
        runcalibration.addActionListener(this);

        jrestartbutton =new JButton();
        jrestartbutton.setFont( new Font("Dialog", Font.BOLD, 18) );
        jrestartbutton.setText("Restart");
        p2c.add(jrestartbutton);
        // Restart is the one control button that starts enabled.
        jrestartbutton.addActionListener(this);

        p2c.setVisible(true);

        //create the canvases on which the results will be drawn
        oc= new OutputCanvas();
        oc.setBackground(Color.white);
        oc.setSize(5,200);
        p2a.add(oc);
        // The frame is shown here, before the table and the pattern buttons are built; the later
        // setVisible calls repeat it.
        setVisible(true);
        oc2= new OutputCanvas();
        oc2.setBackground (Color.white);
        oc2.setSize(5, 200);
        p2a.add(oc2);
        setVisible(true);
        //header of the pattern recognition results table
        jpattern =new JButton("    PATTERN RECOGNITION RESULTS");
        jpattern.setFont(new Font("Dialog",Font.BOLD,13));
        jpattern.setForeground (new Color (51, 0, 255));
        jpattern.setPreferredSize (new Dimension (10, 10));
        // Serves as a header above the pattern table.
        p2b.add(jpattern);


        jtable1=new JTable();
        // DefaultTableModel copies the rows into its own vectors, so handlers that refill objArr
        // install a new model to show the values.
        jtable1.setModel(new DefaultTableModel (objArr, titles));
        p2b.add(jtable1);

        setVisible(true);

        p2b.setVisible(true);


        panel =   new JPanel();
        // FlowLayout wraps the 25 pattern buttons in rows across the All Patterns window.
        panel.setLayout (new FlowLayout());


        // Each button places its code centred under its picture; gb1 to gb25 follow Models rows 0
        // to 24.
        gb1 = new JButton(Models[0][0], imzero0);
        gb1.setVerticalTextPosition(AbstractButton.BOTTOM );
        gb1.setHorizontalTextPosition(AbstractButton.CENTER );

        gb2 =new JButton(Models[1][0], imconst);
        gb2.setVerticalTextPosition(AbstractButton.BOTTOM );
        gb2.setHorizontalTextPosition(AbstractButton.CENTER );

        gb3 = new JButton(Models[2][0], implinr);
        gb3.setVerticalTextPosition(AbstractButton.BOTTOM );
        gb3.setHorizontalTextPosition(AbstractButton.CENTER );

        gb4 = new JButton(Models[3][0], imnlinr);
        gb4.setVerticalTextPosition(AbstractButton.BOTTOM );
        gb4.setHorizontalTextPosition(AbstractButton.CENTER );

        gb5 = new JButton(Models[4][0], imnexgr);
        gb5.setVerticalTextPosition(AbstractButton.BOTTOM );
        gb5.setHorizontalTextPosition(AbstractButton.CENTER );

        gb6=new JButton(Models[5][0], imsshgr);
        gb6.setVerticalTextPosition(AbstractButton.BOTTOM );
        gb6.setHorizontalTextPosition(AbstractButton.CENTER );

        gb7=new JButton(Models[6][0], impexgr);
        gb7.setVerticalTextPosition(AbstractButton.BOTTOM );
        gb7.setHorizontalTextPosition(AbstractButton.CENTER );

        gb8 =new JButton(Models[7][0], imgr1da);
        gb8.setVerticalTextPosition(AbstractButton.BOTTOM );
        gb8.setHorizontalTextPosition(AbstractButton.CENTER);

        gb9 = new JButton (Models[8][0], imgr1db);
        gb9.setVerticalTextPosition (AbstractButton.BOTTOM);
        gb9.setHorizontalTextPosition(AbstractButton.CENTER);

        gb10= new JButton(Models[9][0], imgr2da);
        gb10.setVerticalTextPosition (AbstractButton.BOTTOM);
        gb10.setHorizontalTextPosition(AbstractButton.CENTER);

        gb11 = new JButton (Models[10][0], imgr2db);
        gb11.setVerticalTextPosition (AbstractButton.BOTTOM);
        gb11.setHorizontalTextPosition(AbstractButton.CENTER);

        gb12 =new JButton(Models[11][0], imd1peg);
        gb12.setVerticalTextPosition (AbstractButton.BOTTOM);
        gb12.setHorizontalTextPosition(AbstractButton.CENTER);

        gb13 = new JButton(Models[12][0], imd2peg);
        gb13.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb13.setHorizontalTextPosition(AbstractButton.CENTER);

        gb14 = new JButton(Models[13][0], imnexdc);
        gb14.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb14.setHorizontalTextPosition(AbstractButton.CENTER);

        gb15 = new JButton(Models[14][0], imsshdc);
        gb15.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb15.setHorizontalTextPosition(AbstractButton.CENTER);

        gb16 = new JButton(Models[15][0], impexdc);
        gb16.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb16.setHorizontalTextPosition(AbstractButton.CENTER);

        gb17 =new JButton(Models[16][0], imd1gra);
        gb17.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb17.setHorizontalTextPosition(AbstractButton.CENTER);

        gb18 = new JButton(Models[17][0], imd1grb);
        gb18.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb18.setHorizontalTextPosition(AbstractButton.CENTER);

        gb19 = new JButton(Models[18][0], imd2gra);
        gb19.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb19.setHorizontalTextPosition(AbstractButton.CENTER);

        gb20 = new JButton(Models[19][0], imd2grb);
        gb20.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb20.setHorizontalTextPosition(AbstractButton.CENTER);

        gb21 = new JButton(Models[20][0], img1ped);
        gb21.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb21.setHorizontalTextPosition(AbstractButton.CENTER);

        gb22 = new JButton(Models[21][0], img2ped);
        gb22.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb22.setHorizontalTextPosition(AbstractButton.CENTER);

        gb23 = new JButton(Models[22][0], imoscct);
        gb23.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb23.setHorizontalTextPosition(AbstractButton.CENTER);

        gb24 = new JButton(Models[23][0], imoscgr);
        gb24.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb24.setHorizontalTextPosition(AbstractButton.CENTER);

        gb25 = new JButton(Models[24][0], imoscdc);
        gb25.setVerticalTextPosition(AbstractButton.BOTTOM);
        gb25.setHorizontalTextPosition(AbstractButton.CENTER);

        panel.add(gb1);
        panel.add(gb2);
        panel.add(gb3);
        panel.add(gb4);
        panel.add(gb5);
        panel.add(gb6);
        panel.add(gb7);
        panel.add(gb8);
        panel.add(gb9);
        panel.add(gb10);
        panel.add(gb11);
        panel.add(gb12);
        panel.add(gb13);
        panel.add(gb14);
        panel.add(gb15);
        panel.add(gb16);
        panel.add(gb17);
        panel.add(gb18);
        panel.add(gb19);
        panel.add(gb20);
        panel.add(gb21);
        panel.add(gb22);
        panel.add(gb23);
        panel.add(gb24);
        panel.add(gb25);

        //initialize arrays
        tval=new float[500];    //time axis
        // Fixed at 500 entries; the variable-sized copies are made when a variable is chosen.
        rval=new float[500];    //data points from vensim
        rval2=new float[500];   //data points to draw on canvas
        rval3= new double[500];
        rval4= new double[500];
        yval = new float[10];
        xval = new float[10];
        parameterValue = new String[2];
        // One name slot per possible parameter, max_par in all.
        selectedParameter = new String[max_par];

    }


    /**
     * Restart is tested apart from the if-else chain, in which at most one branch runs for each
     * event.
     */
    public void actionPerformed( ActionEvent e ) {
        if(e.getSource()==jrestartbutton) this.restart();
        if( e.getSource() == runbutton ){

            // Run and the parameter controls are locked so that Run cannot be pressed twice in
            // this frame.
            isrun=true;
            runbutton.disable();
            range.disable();
            bparameter.disable();
            // Mode 1 tests uval3, the base-run series copied when the variable was chosen, without
            // another simulation.
            if(usage.getSelectedIndex() ==1){

                // testhy receives the hypothesis index minus 1, which is clsIndex+1, so ZERO goes
                // as 1; result[1] is read on the same 1-based scale, with 0 meaning no class.
                barlas barSim = new barlas(sP);
                System.out.println("convergence.getSelectedIndex():  "+convergence.getSelectedIndex() );
                // This local int[] result hides the int field of the same name inside the block.
                int[] result=barSim.testhy(uval3,hypothesis.getSelectedIndex()-1,convergence.getSelectedIndex());
                int len = barSim.table.length;


                // ia runs down the rows first: 0 to 6 fill column 1, 7 goes to row 0 of column 3,
                // and 24 lands in row 3 of column 7, beside OSCDC.
                for(int ia=0; ia<len; ia++){
                    objArr[ia%7][ia/7*2+1]= new Double(barSim.table[ia]);

                }
                // A new model is needed because the previous one keeps its own copy of objArr.
                jtable1.setModel(new DefaultTableModel (objArr, titles));
                jtable1.setVisible(true);

                String sMess = "";
                if (result[0]==0) sMess = "FAILED";
                else if (result[0]==1) sMess = "PASSED";
                else if (result[0]==2) sMess = "UNSURE";
                if(result[1]==0)
                {
                    ta1.setText("RESULTS SCREEN " + "\n" +
                            "Can not put the model into a classification");
                }else{
                    // For example result[1]=3 picks Models[2], PLINR.
                    String sClass = Models[result[1]-1][0];
                    ta1.setText("RESULTS SCREEN  " +"\n"+
                            "               Outcome of the Hypothesis: \n" +
                            "               "+barSim.rMessage + "    [ Best fit class is " + sClass + " ]" );
                    //report result.
                }


            }

            // Mode 2 names the run SISvalidityTest2, sets each confirmed parameter, runs, then
            // reads the chosen variable back from SISvalidityTest2.vdf.
            if(usage.getSelectedIndex() ==2){
                result = vensim.command("SIMULATE>RUNNAME|SISvalidityTest2");
                if (result == 0)  System.out.println("SIMULATE>RUNNAME|SISvalidityTest2"+ " -- failed");

                // Only slots below f are confirmed, and each sends column 0 of its parTrials row.
                for( int i=0; i<f; i++){
                    vensimCommand="SIMULATE>SETVAL|" + selectedParameter[i] + " = " +
                            parTrials[i][0];
                    System.out.println("parTrials["+i+"][0]= "+parTrials[i][0]);
                    result = vensim.command(vensimCommand);
                    if (result == 0)  System.out.println("SIMULATE>SETVAL|" + selectedParameter[i] + " = " + parTrials[i][0] + " -- failed");
                    System.out.println("vensimCommand = " + vensimCommand);
                }

                //run the simulation
                result = vensim.command("MENU>RUN|O");

                // The result text reports the run, but the steps below go ahead whether it
                // succeeded or not.
                if  (result == 1) ta1.setText( "RESULTS SCREEN  " + "\n" + "---Simulation completed successfully");
                if (result == 0) {
                    System.out.println("MENU>RUN|O -- failed");
                    ta1.setText( "RESULTS SCREEN  " + "\n" + "Simulation failed");
                }

                // get_data is called with 0 and then with the count the first call returned;
                // tpoints keeps the second count.
                tpoints = vensim.get_data ("SISvalidityTest2.vdf", selectedVariable, "time", rval, tval, 0);
                tpoints = vensim.get_data ("SISvalidityTest2.vdf", selectedVariable, "time", rval, tval, tpoints);

                for(int i=0; i< tpoints; i++)
                    sval[i]= rval[i];
                for(int i=0; i<tpoints; i++)
                    tval2[i]= tval[i];


                // The run is drawn on oc2 so the base-run graph on oc stays visible.
                oc2.draw(tval2, sval, 90, 50, 150, 80, selectedVariable);
                System.out.println("tpointVALIDITYTEST2"+tpoints);
                // rval4 takes the whole 500-entry buffer, then uval4 keeps the first tpoints
                // values for testhy.
                for(int i2=0; i2<rval.length;i2++){
                    rval4[i2]=rval[i2];
                }
                for(int i2=0; i2< tpoints; i2++)    uval4[i2]=rval4[i2];

                // Each Run builds a new barlas over the same sP stream.
                barlas barSim = new barlas(sP);
                int[] result=barSim.testhy(uval4,hypothesis.getSelectedIndex()-1,convergence.getSelectedIndex());
                int len = barSim.table.length;


                for(int ia=0; ia<len; ia++){
                    objArr[ia%7][ia/7*2+1]= new Double(barSim.table[ia]);

                }
                jtable1.setModel(new DefaultTableModel (objArr, titles));
                jtable1.setVisible(true);

                String sMess = "";
                if (result[0]==0) sMess = "FAILED";
                else if (result[0]==1) sMess = "PASSED";
                else if (result[0]==2) sMess = "UNSURE";
                if(result[1]==0)
                {
                    ta1.setText("RESULTS SCREEN  " + "\n" +
                            "Can not put the model into a classification");
                    // Returning here skips the class report; the table has already been refreshed.
                    return;
                }
                String sClass = Models[result[1]-1][0];
                ta1.setText("RESULTS SCREEN  " +"\n"+
                        "               Outcome of the Hypothesis: \n" +
                        "               "+barSim.rMessage + "    [ Best fit class is " + sClass + " ]" );

            }
        }

        else if( e.getSource() == range ){
            // Mode 2 confirms one set value for slot f.
            if(usage.getSelectedIndex() == 2){


                // With max_par slots confirmed no further value is stored.
                if(f == max_par){
                    ta1.setText( "RESULTS SCREEN " + "\n" + "Warning: You can change at most " + max_par + " parameters" );
                }else{
                    //check that all required info is entered; warn about missing fields
                    StringBuffer a2a = new StringBuffer("");
                    boolean iserror = false;
                    // compareTo("")==0 means the field is empty; text of only spaces counts as
                    // filled and then fails parseFloat.
                    if ( tfparMIN.getText().compareTo("") == 0 ){
                        a2a.append("WARNING> Enter the parameter value! \n");
                        ta1.setText( a2a.toString() );
                        tfparMIN.setBackground(Color.red);
                        iserror=true;
                    } else { tfparMIN.setBackground(Color.white); }

                    //parse the parameter value as a float
                    if (!iserror) {
                        parameterValue[0] = tfparMIN.getText();
                        System.out.println("ParameterValue = " + parameterValue[0]);
                        try {
                            tfparMIN.setBackground(Color.white);
                            // Non-numeric text makes parseFloat throw NumberFormatException,
                            // which is caught below and shown in ta1.
                            minf = Float.parseFloat(parameterValue[0]);
                            System.out.println("minf: " + minf);
                        } catch (Exception ee) {
                            iserror = true;
                            System.out.println("Exception: " + ee.getMessage());
                            a2a.append("WARNING> Exception: " + ee.getMessage());
                            ta1.setText(a2a.toString());
                            tfparMIN.setBackground(Color.red);
                        }
                    }
                    //if the value is set and valid, store it for the related parameter
                    if (!iserror) {
                        // Mode 2 keeps its single value in column 0 and leaves trialNf[f] at 0.
                        parTrials[f][0] = minf;

                        // f+1 in the message numbers slots from 1.
                        StringBuffer ttt = new StringBuffer("RESULTS SCREEN  \n The value set for " + (f + 1) + ". " + "parameter '" + selectedParameter[f] + "' is: " + parTrials[f][0]);
                        ta1.setText(ttt.toString());
                    }
                    boolean dd=selectedParameter != null; //dd is false if selectedParameter is null
                    // f advances only after a valid value, so the next parameter choice fills the
                    // next slot. Confirm waits for that choice.
                    if(dd & (!iserror)) { f++; range.disable(); }

                }
            }




            if(usage.getSelectedIndex() == 3 || usage.getSelectedIndex() == 4){

                // Mode 4 has no hypothesis Choice, so Confirm enables Calibrate here, before any
                // field is checked.
                if(usage.getSelectedIndex() == 4)
                    runcalibration.enable();
                if(f == max_par){
                    ta1.setText( "RESULTS SCREEN  " + "\n" + "Warning: You can change at most " + max_par + " parameters" );
                }else{
                    //check that all required info is entered; warn about missing fields
                    StringBuffer a2a = new StringBuffer("");
                    boolean iserror = false;
                    // All three fields are checked before parsing, so every missing one gets its
                    // own warning line and red background at once.
                    if ( tfparMIN.getText().compareTo("") == 0 ){
                        a2a.append("WARNING> Enter min. value! \n");
                        ta1.setText( a2a.toString() );
                        tfparMIN.setBackground(Color.red);
                        iserror=true;
                    } else { tfparMIN.setBackground(Color.white); }

                    if ( tfparMAX.getText().compareTo("") == 0 ){
                        a2a.append("WARNING> Enter max. value! \n");
                        ta1.setText( a2a.toString() );
                        tfparMAX.setBackground(Color.red);
                        iserror=true;
                    } else { tfparMAX.setBackground(Color.white); }


                    if ( tfstep.getText().compareTo("") == 0 ){
                        a2a.append("WARNING> Enter the number of steps! \n");
                        ta1.setText( a2a.toString() );
                        tfstep.setBackground(Color.red);
                        iserror=true;
                    } else { tfstep.setBackground(Color.white); }

                    //parse MIN, MAX and TRIAL as floats
                    if (!iserror) {
                        parameterValue[0] = tfparMIN.getText();
                        parameterValue[1] = tfparMAX.getText();
                        trialN = tfstep.getText();
                        System.out.println("ParameterValueMIN = " + parameterValue[0]
                                + "\n" + "ParameterValueMAX= " + parameterValue[1]
                                + "\n" + "trial no: " + trialN);
                        // Each number is parsed in its own try, so one bad field does not stop the
                        // others from being checked and flagged.
                        try {
                            tfparMIN.setBackground(Color.white);
                            minf = Float.parseFloat(parameterValue[0]);
                            System.out.println("minf: " + minf);
                        } catch (Exception ee) {
                            iserror = true;
                            System.out.println("Exception: " + ee.getMessage());
                            a2a.append("WARNING> Exception: " + ee.getMessage());
                            ta1.setText(a2a.toString());
                            tfparMIN.setBackground(Color.red);
                        }
                        try {
                            tfparMAX.setBackground(Color.white);
                            maxf = Float.parseFloat(parameterValue[1]);
                            System.out.println("maxf: " + maxf);
                        } catch (Exception ee) {
                            iserror = true;
                            System.out.println("Exception: " + ee.getMessage());
                            a2a.append("WARNING> Exception: " + ee.getMessage());
                            ta1.setText(a2a.toString());
                            tfparMAX.setBackground(Color.red);
                        }
                        try {
                            tfstep.setBackground(Color.white);
                            trial = Float.parseFloat(trialN);
                            System.out.println("trial = " + trial);
                        } catch (Exception ee) {
                            iserror = true;
                            System.out.println("Exception: " + ee.getMessage());
                            a2a.append("WARNING> Exception: " + ee.getMessage());
                            ta1.setText(a2a.toString());
                            tfstep.setBackground(Color.red);
                        }
                        // The count runs from 1 to the 20 columns of parTrials.
                        if (!iserror && (trial < 1 || trial > parTrials[f].length)) {
                            iserror = true;
                            a2a.append("WARNING> Enter 1 to " + parTrials[f].length + " values! \n");
                            ta1.setText(a2a.toString());
                            tfstep.setBackground(Color.red);
                        }

                        //if min,max,inc_value are set are clear then make the trials for the related parameter
                        if (!iserror) {
                            // Storing a nonzero count in trialNf[f] is what marks slot f as
                            // confirmed for Calibrate.
                            trialNf[f]= trial;
                            System.out.println("trialNf[" + f + "] = " + trialNf[f]);
                            // With min 0, max 10 and 3 values the step is (10-0)/(3-1)=5, giving
                            // 0, 5 and 10. With 1 value the divisor is 0, so the float step is
                            // infinite or NaN, but the loop below adds nothing and only min is
                            // stored.
                            incvalue = (maxf - minf) / ((int)trialNf[f] -1);
                            parTrials[f][0] = minf;
                            System.out.println("incvalue: " + incvalue + " trialNf[f]:" + (int)trialNf[f]);
                            // The count was checked above to fit parTrials' 20 columns.
                            for (int zz = 1; zz < trialNf[f]; zz++) {
                                // Each value adds the step to the previous one, so float rounding
                                // can build up toward the end of the row.
                                parTrials[f][zz] = parTrials[f][zz - 1] + incvalue;
                            }

                            // The listing shows the values just stored for this slot, numbered
                            // from 1.
                            StringBuffer ttt = new StringBuffer("RESULTS SCREEN  \n Trials for " + (f+1)+ ". " + "parameter: " + selectedParameter[f] + " : " + "\n");
                            for (int i = 0; i < trialNf[f]; i++) {
                                ttt.append((i + 1) + ". " + Float.toString(parTrials[f][i]));
                                ttt.append("\n");
                            }
                            ta1.setText(ttt.toString());
                        }
                    }

                    boolean dd=selectedParameter != null; //dd is false if selectedParameter is null

                    // On success f moves to the next slot and Confirm waits for a new parameter
                    // choice; a min above max is accepted and gives a falling sequence.
                    if(dd & (!iserror)) { f++; range.disable(); }

                }

            }
        }

        else if( e.getSource() == runcalibration){
            // Calibration: every combination of the confirmed parameter values is simulated and
            // scored. The best-scoring combination is kept in res and gr2. It needs a readable data
            // file in mode 4 and a confirmed range in slot 0; otherwise it warns and stays enabled.
            //get raw data points from user input file, read once for the check and the class
            double[] inputData = usage.getSelectedIndex() == 4 ? processInput() : null;
            if(usage.getSelectedIndex() == 4 && inputData == null){
                ta1.setText( "WARNING  " + "\n" + " The input data file must hold one number a line." );
                return;
            }
            // Slot 0 is checked alone because Confirm fills slots from 0 upward, so an empty slot
            // 0 means nothing is confirmed yet.
            if(trialNf[0] == 0){
                ta1.setText( "WARNING  " + "\n" + " You should confirm a parameter range." );
                return;
            }
            iscalibrate = true;
            bgraph2.enable();
            // Calibrate disables itself; in mode 4 a later Confirm enables it again.
            runcalibration.disable();

            StringBuffer aa= new StringBuffer("RESULTS SCREEN  \n" ); //rapor

            // Mode 4 first classifies the loaded data. The class with the highest likelihood
            // (res2) becomes the target for every run. processInput returns null when the file
            // cannot be read, which is checked above.
            if(usage.getSelectedIndex() == 4){
                // The input data go through testhy once, and only the first Models.length entries
                // of table are kept, one per pattern.
                barlas barSim = new barlas(sP);

                barSim.testhy(inputData,1,1);
                likelihoods2 = new double [Models.length];
                for(int k=0; k<Models.length; k++) likelihoods2[k]=barSim.table[k];
                res2=0;
                // Ties go to the earlier pattern, since max2 replaces only on a strictly larger
                // value.
                res2= max2(likelihoods2); //Here, res2=class index, table[res2]=likelihood in this class

            aa.append("Input Data is in class '" + Models[res2][0] +
                "' (" + Models[res2][1]+ ") " + "\n"
                    + "Likelihood value for the class is " + Double.toString(likelihoods2[res2]));
                           ta1.setText( aa.toString() );
            }
            aa.append("\nLikelihoods : \n");
            // Both arrays are rebuilt with max_par entries on each press; kmult stays 0 for slots
            // without values.
            kmult=new int[max_par];
            karr=new int[max_par];
            for(int k=0; k<max_par; k++) karr[k]=0;
            // Slot 0 seeds the product, and cc counts the further slots that have values.
            kmult[0]=(int)trialNf[0]; karr[0]=(int)trialNf[0];
            cc=0;
            // For counts 3 and 2 in slots 0 and 1: karr starts 3, 2, cc ends at 1, kmult starts 3,
            // 6, and setN below is 6.
            for (int z=1; z<max_par; z++) {
                karr[z]=(int)trialNf[z];
                if(karr[z]!=0)
                {
                    cc++;
                    kmult[z]=kmult[z-1]*karr[z];
                }
            }
			 /*****determination of set numbers*****/
            setN= kmult[cc];
            // Columns run from 0 to cc, one for each slot that holds values.
            set= new float[setN][cc+1];
            gr2=new float[cc+1];

            System.out.println("setN"+setN+"\n cc"+cc);


            /******determination of trial values of parameters for each set number, put them into the 2D  array "set"*****/
            for (int i=0; i< max_par; i++)
            {
                // t is the position in slot i's value list, restarted for every slot.
                t=0;

                if(karr[i]!=0)
                {
                    // j counts rows from 1 so that j modulo the block length reaches 0 at the end
                    // of each block.
                    for (int j=1; j<=setN; j++)
                    {

                        set[j-1][i] = parTrials[i][t];
                        // Slot i changes value every kmult[cc]/kmult[i] rows and wraps after its
                        // last value. With counts 3 and 2, slot 0 changes every 6/3=2 rows, giving
                        // a0 a0 a1 a1 a2 a2, and slot 1 every row, giving b0 b1 b0 b1 b0 b1, so
                        // all six pairs appear once.
                        if((j % (kmult[cc]/kmult[i])) == 0) t++;
                        if(t==karr[i])
                            t=0;
                    }
                }
            }

            /**********
             run simulations for all parameter sets*****/
            likelihoods = new double[setN];

            // One barlas is built before the loop and reused; its table is read right after each
            // testhy call.
            barlas barSim = new barlas(sP);

            for(int i =0; i<setN; i++){

                // The run name is the literal text setN, so every combination writes the same
                // setN.vdf, which is read back before the next run replaces it.
                result = vensim.command("SIMULATE>RUNNAME|setN");
                if (result == 0)  System.out.println("SIMULATE>RUNNAME|setN" + i + " -- failed");

                // Row i of set supplies one value per confirmed slot, in slot order.
                for( int g=0; g<cc+1; g++){
                    vensimCommand = "SIMULATE>SETVAL|" + selectedParameter[g] + " = " + set[i][g];
                    result = vensim.command(vensimCommand);
                    if (result == 0)  System.out.println("SIMULATE>SETVAL|" + selectedParameter[g] + " = " + set[i][g] + " -- failed");
                    System.out.println("vensimCommand = " + vensimCommand);
                }

                //run the simulation
                result = vensim.command("MENU>RUN|O");

                // The progress text names the combination as i+1 of setN.
                if  (result == 1) ta1.setText( "RESULTS SCREEN  " + "\n" + "---Simulation completed successfully for parameter set: "+ (i+1)+ "/"+setN+"");
                if (result == 0) {
                    System.out.println("MENU>RUN|O -- failed");
                    ta1.setText( "RESULTS SCREEN  " + "\n" + "Simulation failed");
                }

                // Two get_data calls as in Run; tpoints keeps the second count.
                tpoints = vensim.get_data ("setN.vdf", selectedVariable, "time", rval, tval, 0);
                tpoints = vensim.get_data ("setN.vdf", selectedVariable, "time", rval, tval, tpoints);
                System.out.println("tpointRUNCALIBssssssss"+tpoints);

                // As in Run, rval4 copies the buffer and uval4 keeps the first tpoints values for
                // testhy.
                for(int i2=0; i2<rval.length;i2++){
                    rval4[i2]=rval[i2];
                }

                for(int i2=0; i2< tpoints; i2++)
                    uval4[i2]=rval4[i2];


                // In mode 3 the score of set i is the table entry of the chosen pattern, indexed
                // from 0 by clsIndex, though testhy was given clsIndex+1.
                if(usage.getSelectedIndex() == 3)  {
                    barSim.testhy(uval4,hypothesis.getSelectedIndex()-1,convergence.getSelectedIndex());
                    likelihoods[i]=barSim.table[clsIndex]; //clsIndex is set when the hypothesis is selected
                }
                // Each mode-4 run is scored at table[res2]; the hypothesis and convergence Choices
                // are hidden in this mode, and testhy gets fixed arguments in their place.
                if(usage.getSelectedIndex() == 4 )     {
                    barSim.testhy(uval4,5,5);
                    likelihoods[i]=barSim.table[res2];
                }
            }



            // Each combination's score is listed, numbered from 1.
            for(int k=0; k<setN; k++)
            {
                aa.append("set " + (k+1) +". " +Double.toString(likelihoods[k]));
                aa.append("\n");
            }
            ta1.setText( aa.toString() );

            /*****find the maximum of the likelihoods array and the corresponding parameter set,
             print the results*****/
            res=0;
            res= max2(likelihoods); //Here, res=setN index, likelihoods[res]=likelihood in this setN
            aa.append("------------------------------------------------ \n");
            aa.append("Parameter Calibration Result: \n");
            aa.append("------------------------------------------------ \n");
            aa.append("Best parameter set is " + (res+1) + "\n"
                    + "Best Likelihood Result: " + Double.toString(likelihoods[res]) + "\n"
                    + "Best Parameter Set: " + "\n");


            // The best row is printed slot by slot and copied into gr2, which Final Graph sends to
            // Vensim.
            for(int i=0; i< cc+1; i++)
            {
                aa.append((i+1) + ". " +selectedParameter[i] + ": " +  set[res][i] + "\n");
                gr2[i]=set[res][i];
            }
            aa.append("\n");
            ta1.setText( aa.toString() );
        }

        else if(e.getSource() == bgraph2) {
            //apply it back to vensim
            result = vensim.command("SIMULATE>RUNNAME|SISbest");
            if (result == 0) System.out.println("SIMULATE>RUNNAME|SISbest" + " -- failed");

            for( int i=0; i<cc+1; i++){
                vensimCommand="SIMULATE>SETVAL|" + selectedParameter[i] + " = " +
                        gr2[i];
                System.out.println("gr222222222"+(gr2[i]));
                result = vensim.command(vensimCommand);
                if (result == 0)  System.out.println("SIMULATE>SETVAL|" + selectedParameter[i] + " = " + gr2[i] + " -- failed");
                System.out.println("vensimCommand = " + vensimCommand);
            }

            //run the simulation
            result = vensim.command("MENU>RUN|O");

            if  (result == 1) ta1.setText( "RESULTS SCREEN  " + "\n" + "---Simulation completed successfully");
            if (result == 0) {
                System.out.println("MENU>RUN|O -- failed");
                ta1.setText( "RESULTS SCREEN  " + "\n" + "Simulation failed");
            }

            // Two get_data calls as in Run, reading SISbest.vdf.
            tpoints = vensim.get_data ("SISbest.vdf", selectedVariable, "time", rval, tval, 0);
            tpoints = vensim.get_data ("SISbest.vdf", selectedVariable, "time", rval, tval, tpoints);
            System.out.println("tpointsssssssssss"+tpoints);

            for(int i=0; i< tpoints; i++)
                sval[i]= rval[i];
            for(int i=0; i<tpoints; i++)
                tval2[i]= tval[i];

            oc2.draw(tval2, sval, 90, 50, 150, 80, selectedVariable);

            // The report repeats the end of the Calibrate report without the per-set scores.
            StringBuffer bb = new StringBuffer("RESULTS SCREEN \n");
            bb.append("------------------------------------------------ \n");
            bb.append("Parameter Calibration Result: \n");
            bb.append("------------------------------------------------ \n");
            bb.append("Best parameter set is " + (res+1) + "\n"
                    + "Best Likelihood Result: " + Double.toString(likelihoods[res]) + "\n"
                    + "Best Parameter Set: " + "\n");
            for(int i=0; i< cc+1; i++)
            {
                bb.append((i+1) + ". " +selectedParameter[i] + ": " +  set[res][i] + "\n");
                gr2[i]=set[res][i];
            }
            bb.append("\n");
            ta1.setText( bb.toString() );
        }

        else if( e.getSource() == bopen ){


            // selectedUsage stays null until a mode is picked in the usage Choice.
            if(selectedUsage == null){

                ta1.setText( "RESULTS SCREEN  " + "\n" + "" +
                        "WARNING: You should select the Usage Mode first!" );

            }
            else {
            ta1.setText( "RESULTS SCREEN " );
            showOpenDialog();
            }
        }else if( e.getSource() == bload ){               //load the model via vensim
            // Load resets f, cc, the parameter fields and every trialNf slot, so parameters must
            // be chosen and confirmed again after each load.
            bsimulate.enable();
            f=0;

            cc=0;

            variable.removeAll();
            parname.setText("");
            parameter.removeAll();
            tfparMIN.setText("");
            tfparMAX.setText("");
            tfstep.setText("");

            for(int k=0; k<max_par; k++)
            {
                trialNf[k]= 0;
            }

            // In mode 4 the Open dialog picked the data file, so the model itself is chosen here
            // with a second dialog.
            if(usage.getSelectedIndex()==4) {
                showOpenDialog2();
                System.out.println("Directory of the vensim model:" + dir2);
                // dir2 is null only when that dialog was cancelled and no model was chosen
                // earlier.
                if ( dir2==null ) {
                    ta1.setText("WARNING  " + "\n" + "You should select the " + "text" + " file first");
                }else{
                    // The load command joins the directory text and the file name with nothing
                    // between them.
                    result = vensim.command( "SPECIAL>LOADMODEL|"+dir2+modelname2 );
                    System.out.println("Directory of the vensim model:" + dir2);
                    if (result == 0){
                        System.out.println("SPECIAL>LOADMODEL|"+dir2+modelname2+" -- failed");
                        ta1.setText( "RESULTS SCREEN  " + "\n" +"SPECIAL>LOADMODEL|"+dir2+modelname2+" -- failed");
                    }else if (result == 1){
                        // Open is disabled only after a successful load, so a failed load can be
                        // retried with another file.
                        bopen.disable();
                        System.out.println("Vensim loaded model");
                        ta1.setText( "RESULTS SCREEN  " + "\n" +"---Vensim loaded model");
                    }
                }
            }

            if(usage.getSelectedIndex()!=4){
                // dir stays null until a file is chosen in the Open dialog.
                if ( dir == null ) {
                    bsimulate.disable();
                    ta1.setText( "WARNING  " + "\n" + "You should select the " + ".vmf" + " file first!!" );
                }else{
                    System.out.println("Directory of the vensim model:" + dir );
                    System.out.println("Name of the vensim model:" + modelname );
                    result = vensim.command( "SPECIAL>LOADMODEL|"+dir+modelname );
                    System.out.println("result of loading model: " + result);
                    if (result == 0){
                        System.out.println("SPECIAL>LOADMODEL|"+dir+modelname+" -- failed");
                        ta1.setText( "RESULTS SCREEN  " + "\n" +"SPECIAL>LOADMODEL|"+dir+modelname+" -- failed");
                    }else if (result == 1){
                        bopen.disable();
                        System.out.println("Vensim loaded model");
                        ta1.setText( "RESULTS SCREEN  " + "\n" +"---Vensim loaded model");
                    }
                }
            }

        }else if( e.getSource() == bsimulate ){                  //run the simulation

            // Get Variable List is enabled before the run result is known.
            bvariables.enable();

            // The base run is named SIS, and the variable Choice and the parameter probe later
            // read SIS.vdf.
            result = vensim.command("SIMULATE>RUNNAME|SIS");
            if (result == 0)  System.out.println("SIMULATE>RUNNAME|SIS"+ " -- failed");
            //run the simulation
            result = vensim.command("MENU>RUN|O");

            // A successful run locks Load and Simulate; a failed one leaves them enabled to try
            // again.
            if  (result == 1){
                bload.disable();
                bsimulate.disable();
                ta1.setText( "RESULTS SCREEN  " + "\n" + "---Simulation completed successfully");}
            if (result == 0) {
                System.out.println("MENU>RUN|O -- failed");
                ta1.setText( "RESULTS SCREEN  " + "\n" + "Simulation failed");
            }


            // check_status is only logged when it returns a nonzero value; the handler continues
            // either way.
            result= vensim.check_status ();
            if (result != 0) {
                System.out.println("Check Status -- failed");
                System.out.println("Check Vensim Status = : " + result);
            }

            System.out.println("Check Vensim Status = : " + selectedVariable);


        }else if( e.getSource() == bvariables ){      //get variables and print them on the screen

            // The button stays disabled until the next Simulate, so the list is built once per
            // run.
            bvariables.disable();
            variable.removeAll();
            // The names are printed numbered from 1; an empty list leaves the variable Choice
            // empty.
            String vlist[] = vensim.get_varnames ( "*", 0 );
            int n = vlist.length;
            if( n > 0 ){
                StringBuffer buf = new StringBuffer( "" );
                for( int j=0; j < n; j++ ){
                    buf.append ( (j+1) + ".  " + vlist[j] );
                    buf.append ( "\n" );
                }
                // showchoicelist repeats the same name query to fill the variable Choice.
                showchoicelist();
                ta1.setText( "RESULTS SCREEN  " + "\n" + "Variables of the model: " + "\n" + buf.toString() );
            } else {
                ta1.setText( "No matches to wildcard" );
            }

        }else if( e.getSource() == bparameter ){      //get parameter lists and print them on the screen
            parameter.removeAll();
            // Names are filtered below but numbered by their place in plist, so the printed
            // numbers keep gaps where a name was dropped.
            String plist[] = vensim.get_varnames ( "*", 5 );
            int n = plist.length;
            if( n > 0 ){
                StringBuffer buf = new StringBuffer( "" );
                for( int j=0; j < n; j++ ){
                    // A name is listed only when get_data, with a limit of 10, returns exactly one
                    // point for it from SIS.vdf. The count stays local, so the chosen variable's
                    // tpoints is kept for Graph Results.
                    int points = vensim.get_data ("SIS.vdf", plist[j], "time", yval, xval, 10);

                    if(points == 1){
                        buf.append ( (j+1) + ".  " + plist[j] );
                        buf.append ( "\n" );

                    }
                }

                ta1.setText( "RESULTS SCREEN  " + "\n" + "Parameters of the model: " + "\n" + buf.toString() );
            } else {
                ta1.setText( "No matches to wildcard" );

            }
            // showparameterlist runs even when no names came back, and then adds nothing.
            showparameterlist();

        }else if( e.getSource() == brelated ){      //get related variables and print them on the screen
            // The attribute list for selectedVariable is printed numbered from 1.
            String plist[] = vensim.get_varattrib ( selectedVariable, 4 );
            int n = plist.length;
            if( n > 0 ){
                StringBuffer buf = new StringBuffer( "" );
                for( int j=0; j < n; j++ ){
                    buf.append ( (j+1) + ". " + plist[j] );
                    buf.append ( "\n" );
                }
                ta1.setText( "RESULTS SCREEN  " + "\n" + buf.toString() );
            } else {
                ta1.setText( "No info on variable" );
            }

        }else if(e.getSource() == bgraph ) {          //draw graph
            System.out.println("selectedVariable="+selectedVariable);
            System.out.println("tpoints="+tpoints);
            // Without a chosen variable only a warning is shown.
            if( !(selectedVariable==null) ){
                StringBuffer buf = new StringBuffer ( "RESULTS SCREEN  " + "\n" + "Variable: " + selectedVariable  + " \n" );
                // x and y values print on two lines, tab separated, each labelled before its first
                // entry.
                for( int i=0; i < tpoints; i++ ){
                    if(i==0 ) buf.append( "x-values: " );
                    buf.append ( Float.toString (tval[i]) );
                    buf.append ( "\t" );
                }
                buf.append ( "\n" );
                for( int i=0; i < tpoints; i++ ){
                    if(i==0 ) buf.append( "y-values: " );
                    buf.append ( Float.toString (rval[i])  );
                    buf.append ( "\t" );
                }

                ta1.setText( buf.toString() + "\n" );
                // A single-point variable is drawn from rval2, prepared in itemStateChanged;
                // otherwise sval is drawn as the latest run or variable choice left it.
                if(tpoints==1) {
                    oc.draw(tval2, rval2, 90, 50, 150, 80, selectedVariable);
                }
                else oc.draw(tval2, sval, 90, 50, 175, 80, selectedVariable);
            } else {
                ta1.setText( "WARNING  " + "\n" + " You should select a variable." );
            }

            System.out.println("tval length:"+tval.length);
            System.out.println("rval length:"+rval.length);
        }


    }



    /**
     * Handles the four Choices: the variable list, parameter, hypothesis and usage.
     */
    public void itemStateChanged( ItemEvent e ) {
        // when an item with a selected variable is changed
        if( e.getSource() == variable ) {
            // Marking the variable as selected is what the hypothesis Choice checks before
            // enabling Run and Calibrate.
            isvariableselected = true;
            bgraph.enable();
            brelated.enable();
            bparameter.enable();


            selectedVariable = variable.getSelectedItem();
            //get its data

            tpoints = vensim.get_data ("SIS.vdf", selectedVariable, "time", rval, tval, 0);
            // The second call passes the first call's count; tpoints then sizes sval, tval2, uval3
            // and uval4 afresh on every choice.
            tpoints = vensim.get_data ("SIS.vdf", selectedVariable, "time", rval, tval, tpoints);
            sval=new float[tpoints];
            uval3= new double[tpoints];
            uval4= new double[tpoints];
            tval2=new float[tpoints];
            for(int i=0; i<tpoints; i++)
                sval[i]= rval[i];
            for(int i=0; i<tpoints; i++)
                tval2[i]= tval[i];

            // rval3 keeps the series as doubles for the mode-1 test.
            for(int i=0; i< tpoints; i++){
                rval3[i]=rval[i];
            }
            // A single point is spread over the 500-entry buffers: for value 4.0, rval2 and rval3
            // hold 4.0 throughout except rval2[0], which becomes 3.9, while uval3 still receives
            // only rval3[0].
            if(tpoints==1)
            {
                float aaa=rval[0];
                for (int iii=0;iii<rval2.length;iii++)
                {
                    rval2[iii]=aaa;
                    rval3[iii]=aaa;
                }
                rval2[0]=rval[0]-0.1f;
            }

            for(int i=0; i< tpoints; i++)   uval3[i]=rval3[i];

        }
        // when an item with a selected parameter is changed
        else if( e.getSource() == parameter ) {
            // A new parameter choice clears the min, max and count fields and enables Confirm,
            // which the duplicate check below may disable again.
            range.enable();
            tfparMIN.setText("");
            tfparMAX.setText("");
            tfstep.setText("");

            if(f<max_par){
                // The choice always goes to slot f, replacing any pending unconfirmed name.
                if(selectedParameter!=null)
                { boolean ischosenbefore=false;
                    selectedParameter[f]= parameter.getSelectedItem();
                    // Only confirmed slots 0 to f-1 are compared: with f=1 and slot 0 holding a
                    // name, picking it again shows the warning and clears slot 1.
                    for(int kff=0; kff<=f-1; kff++)
                    {System.out.println("compareTo result: "+selectedParameter[f].compareTo(selectedParameter[kff]));
                        if(selectedParameter[f].compareTo(selectedParameter[kff])==0) ischosenbefore=true;
                    }
                    if(ischosenbefore==true){
                        range.disable();
                        ta1.setText("WARNING " + "\n" + " You cannot set the same parameter twice!! " + "\n" + " You should select a different parameter");
                        selectedParameter[f]=null;
                    }else{
                        parname.setText (parameter.getSelectedItem());
                        range.enable();}
                }
            }
            // Once max_par slots are confirmed the choice is not stored and only this warning
            // appears.
            if(f==max_par){
                ta1.setText ( "RESULTS SCREEN  " + "\n" + "Warning: You can change at most " + max_par + " parameters" );

            }


        }


        else if( e.getSource() == hypothesis ) {

            if(isrun==false & iscalibrate ==false){
                // Picking a pattern disables Confirm, so a pending parameter must be chosen again
                // before it can be confirmed.
                range.disable();

                ta1.setText ( "RESULTS SCREEN  " + "\n" + "Hypothesis Selected: "+hypothesis.getSelectedItem() );

                // For example index 0 (blank) gives -2, Show All Patterns gives -1, and ZERO at
                // index 2 gives 0.
                clsIndex=hypothesis.getSelectedIndex()-2;

                // A blank or Show All pick leaves Run and Calibrate as they were.
                if(isvariableselected & clsIndex>=0) {
                    runbutton.enable();
                    runcalibration.enable();

                }
                if(clsIndex==-1){
                    // Each Show All choice opens a new window; setContentPane moves the one shared
                    // panel into it, so an earlier such window loses its buttons.
                    JFrame app1 = new JFrame();
                    app1.setContentPane(panel);
                    app1.setTitle ("All Patterns");
                    app1.setBackground(Color.white);
                    app1.setLocation(100,100);
                    app1.setSize(1000, 500);
                    app1.setVisible(true);


                    ta2.setText ( "Graph Description:" + "\n" + " All patterns are shown in a single window");
                    jgraphbutton.setIcon(immenu);
                }
                if(clsIndex==-2)
                {
                    ta2.setText ( "Graph Description:");
                    jgraphbutton.setIcon(immenu);
                }
                // Real patterns take their description text from column 1 of their Models row.
                if(clsIndex!=-1 & clsIndex!=-2)
                {
                    ta2.setText ( "Graph Description:" + "\n" + Models[clsIndex][1]);
                }


                // The icons follow Models order, as the gb buttons do; for example clsIndex 9
                // shows imgr2da for GR2DA.
                if(clsIndex==0)
                {
                    jgraphbutton.setIcon(imzero0);

                }else if(clsIndex==1) {
                    jgraphbutton.setIcon(imconst);

                }else if(clsIndex==2) {
                    jgraphbutton.setIcon(implinr);

                }else if(clsIndex==3) {
                    jgraphbutton.setIcon(imnlinr);

                }else if(clsIndex==4) {
                    jgraphbutton.setIcon(imnexgr);

                } else if(clsIndex==5) {
                    jgraphbutton.setIcon(imsshgr);

                }else if(clsIndex==6) {
                    jgraphbutton.setIcon(impexgr);

                }else if(clsIndex==7) {
                    jgraphbutton.setIcon(imgr1da);

                }else if(clsIndex==8) {
                    jgraphbutton.setIcon(imgr1db);

                }else if(clsIndex==9) {
                    jgraphbutton.setIcon(imgr2da);

                }else if(clsIndex==10) {
                    jgraphbutton.setIcon(imgr2db);

                }else if(clsIndex==11) {
                    jgraphbutton.setIcon(imd1peg);

                }else if(clsIndex==12) {
                    jgraphbutton.setIcon(imd2peg);

                }else if(clsIndex==13) {
                    jgraphbutton.setIcon(imnexdc);

                } else if(clsIndex==14) {
                    jgraphbutton.setIcon(imsshdc);

                }else if(clsIndex==15) {
                    jgraphbutton.setIcon(impexdc);

                }else if(clsIndex==16) {
                    jgraphbutton.setIcon(imd1gra);

                }else if(clsIndex==17) {
                    jgraphbutton.setIcon(imd1grb);

                }else if(clsIndex==18) {
                    jgraphbutton.setIcon(imd2gra);

                }else if(clsIndex==19) {
                    jgraphbutton.setIcon(imd2grb);

                }else if(clsIndex==20) {
                    jgraphbutton.setIcon(img1ped);

                }else if(clsIndex==21) {
                    jgraphbutton.setIcon(img2ped);

                }else if(clsIndex==22) {
                    jgraphbutton.setIcon(imoscct);

                }else if(clsIndex==23) {
                    jgraphbutton.setIcon(imoscgr);

                }else if(clsIndex==24) {
                    jgraphbutton.setIcon(imoscdc);

                }

            } else ta1.setText("WARNING " + "\n" + "You should press 'restart' button before doing a new test");

        }else if( e.getSource() == usage ) {
            if(isrun==false & iscalibrate ==false){
                // Open is enabled for every pick, including the prompt item at index 0.
                bopen.enable();
                // selectedUsage holds the item text; Open only checks that it is not null.
                selectedUsage= usage.getSelectedItem();
                ta1.setText ( "RESULTS SCREEN  " );

                // Mode 1 hides all parameter controls and the second canvas, since it tests only
                // the base-run series.
                if(usage.getSelectedIndex()==1){
                    variable.removeAll(); parname.setText("");
                    parameter.removeAll();tfparMIN.setText("");
                    tfparMAX.setText("");
                    tfstep.setText("");
                    bopen.setLabel("Open Vensim Model");
                    lmin.setVisible(false);
                    lmax.setVisible(false);
                    lstep.setVisible(false);
                    tfparMIN.setVisible(false);
                    tfparMAX.setVisible(false);
                    tfstep.setVisible(false);
                    bgraph2.setVisible(false);
                    range.setVisible(false);
                    bparameter.setVisible(false);
                    parameter.setVisible(false);
                    lpar.setVisible(false);
                    parname.setVisible(false);
                    runbutton.setVisible(true);
                    runcalibration.setVisible(false);
                    jtable1.setVisible(true);
                    jpattern.setVisible(true);
                    l4.setVisible(true);
                    hypothesis.setVisible(true);
                    ta2.setVisible(true);
                    jgraphbutton.setVisible(true);
                    lconverge.setVisible(true);
                    convergence.setVisible(true);
                    bload.setLabel("Load Model");
                    l4.setText ("Select Hypothesized Graph:");
                    oc2.setVisible(false);
                    // Adding a panel again moves it, so mode 1 puts p5 in the centre with p4
                    // below, and the other modes put p4 back in the centre with p5 below.
                    p1.add(p4, BorderLayout.SOUTH );
                    p1.add(p5, BorderLayout.CENTER );
                    p5.setVisible(true);
                    setVisible(true);

                }
                // Mode 2 shows one value field, labelled Set Value, and keeps the pattern
                // controls.
                if(usage.getSelectedIndex()==2){
                    variable.removeAll(); parname.setText("");
                    parameter.removeAll();tfparMIN.setText("");
                    tfparMAX.setText("");
                    tfstep.setText("");
                    bopen.setLabel("Open Vensim Model");
                    lmin.setVisible(true); lmin.setText("Set Value");
                    lmax.setVisible(false);
                    lstep.setVisible(false);
                    tfparMIN.setVisible(true);
                    tfparMAX.setVisible(false);
                    tfstep.setVisible(false);
                    bgraph2.setVisible(false);
                    range.setLabel("Confirm Value");
                    range.setVisible(true);
                    bparameter.setVisible(true);
                    parameter.setVisible(true);
                    lpar.setVisible(true);
                    parname.setVisible(true);
                    runbutton.setVisible(true);
                    runcalibration.setVisible(false);
                    jtable1.setVisible(true);
                    jpattern.setVisible(true);
                    l4.setVisible(true);
                    hypothesis.setVisible(true);
                    ta2.setVisible(true);
                    jgraphbutton.setVisible(true);
                    lconverge.setVisible(true);
                    convergence.setVisible(true);
                    bload.setLabel("Load Model");
                    l4.setText ("Select Hypothesized Graph:");
                    oc2.setVisible(true);
                    p1.add(p4, BorderLayout.CENTER );
                    p1.add(p5, BorderLayout.SOUTH );
                    p5.setVisible(true);
                    setVisible(true);

                }
                // Mode 3 shows the min, max and count fields and Calibrate, hides Run and the
                // pattern table, and relabels the pattern Choice as the calibration target.
                if(usage.getSelectedIndex()==3){
                    variable.removeAll(); parname.setText("");
                    parameter.removeAll();tfparMIN.setText("");
                    tfparMAX.setText("");
                    tfstep.setText("");
                    bopen.setLabel("Open Vensim Model");

                    lmin.setVisible(true);
                    lmin.setText("Min Value");
                    lmax.setVisible(true);
                    lstep.setVisible(true);
                    tfparMIN.setVisible(true);
                    tfparMAX.setVisible(true);
                    tfstep.setVisible(true);
                    bgraph2.setVisible(true);
                    range.setLabel("Confirm Range");
                    range.setVisible(true);
                    bparameter.setVisible(true);
                    parameter.setVisible(true);
                    lpar.setVisible(true);
                    parname.setVisible(true);
                    runbutton.setVisible(false);
                    runcalibration.setVisible(true);
                    jtable1.setVisible(false);
                    jpattern.setVisible(false);
                    l4.setVisible(true);
                    hypothesis.setVisible(true);
                    ta2.setVisible(true);
                    jgraphbutton.setVisible(true);
                    lconverge.setVisible(true);
                    convergence.setVisible(true);
                    bload.setLabel("Load Model");
                    l4.setText ("Specify Calibration Pattern:");
                    oc2.setVisible(true);
                    p1.add(p4, BorderLayout.CENTER );
                    p1.add(p5, BorderLayout.SOUTH );
                    p5.setVisible(true);
                    setVisible(true);

                }
                // Mode 4 hides the pattern and convergence controls, since the target pattern
                // comes from the input data; Open now picks the data file and Load picks and loads
                // the model.
                if(usage.getSelectedIndex()==4){
                    variable.removeAll(); parname.setText("");
                    parameter.removeAll();tfparMIN.setText("");
                    tfparMAX.setText("");
                    tfstep.setText("");
                    bopen.setLabel("Load Input Data");
                    lmin.setVisible(true);
                    lmin.setText("Min Value");
                    lmax.setVisible(true);
                    lstep.setVisible(true);
                    tfparMIN.setVisible(true);
                    tfparMAX.setVisible(true);
                    tfstep.setVisible(true);
                    bgraph2.setVisible(true);
                    range.setLabel("Confirm Range");
                    range.setVisible(true);
                    bparameter.setVisible(true);
                    parameter.setVisible(true);
                    lpar.setVisible(true);
                    parname.setVisible(true);
                    runbutton.setVisible(false);
                    runcalibration.setVisible(true);
                    jtable1.setVisible(false);
                    jpattern.setVisible(false);
                    l4.setVisible(false);
                    hypothesis.setVisible(false);
                    ta2.setVisible(false);
                    jgraphbutton.setVisible(false);
                    lconverge.setVisible(false);
                    convergence.setVisible(false);
                    bload.setLabel("Open and Load Vensim Model");
                    oc2.setVisible(true);
                    p1.add(p4, BorderLayout.CENTER );
                    p1.add(p5, BorderLayout.SOUTH );
                    p5.setVisible(true);
                    setVisible(true);
                }
            }else{
                ta1.setText("WARNING " + "\n" + "You should press 'restart' button before doing a new test");
            }

        }
    }







    /**
     * The constructor shows the window; main keeps the instance in vensimApp and attaches
     * CloseWindowAndExit.
     */
    public static void main (String args[]) {
        vensimApp = new VensimApp2();
        vensimApp.addWindowListener( new CloseWindowAndExit() );
    }

    /**
     * Returns the index of the first largest value: for 0.2, 0.7, 0.7 it returns 1. An empty
     * array, or one with no value above -9e20, gives 0, and NaN entries never win.
     */
    public int max2(double[] f)
    {

        int as=0;
        // MAXX is a field, so the maximum stays readable after the call.
        MAXX = -9e20;

        for( int i = 0; i < f.length; i++ ) {
            if( MAXX < f[i] ) {
                MAXX = f[i];
                as = i;
            }
        }
        return as;
    }
    public void mouseClicked( MouseEvent e ) {

    }

    public void mouseEntered( MouseEvent e ) {

    }

    public void mouseExited( MouseEvent e ) {

    }

    public void mousePressed( MouseEvent e ) {

    }

    public void mouseReleased( MouseEvent e ) {

    }

    /**
     * load the input data into an array
     * output array
     */
    public double [] processInput( ) {
        // The file path is dataInputFilePath followed by modelname, both set by showOpenDialog.
        Vector x = new Vector( );
        String str="";
        // try-with-resources closes the reader on every path, including the early return.
        try (FileReader fr = new FileReader( dataInputFilePath+modelname )) {

            BufferedReader br = new BufferedReader( fr );

            while( (str = br.readLine()) != null ) {
                // Each line must parse as a double; a blank or non-numeric line, like a missing
                // file, ends in the catch and gives null.
                x.add( new Double( str ) );
            }

        }catch( Exception e ) {
            System.out.println( "Exception in processInput() func." );
            return null;
        }
        // An empty file gives an empty array rather than null.
        double[] ret = new double[x.size()];
        Enumeration en = x.elements();
        Double d = null;
        // i starts at -1 because it is incremented before each store.
        int i = -1;
        while ( en.hasMoreElements( ) ) {
            d = (Double) en.nextElement( );
            ret[++i] = d.doubleValue( );
            System.out.println( "inputData"+i+": "+ret[i] );
        }
        return ret;
    }
    /**
     * Resets this frame's state, disposes it and builds a new VensimApp2 in its place; the new
     * frame reopens the training data and gets its own Vensim object and window listener.
     */
    public void restart() {
        isrun=false;
        iscalibrate = false;
        isvariableselected = false;

        f=0;
        trialNf=null;
        karr=null;
        kmult=null;
        setN=1;
        uval3 = null;
        uval4 = null;
        rval3 = null;
        gr2 = null;
        rval4 = null;
        rawData = null;
        inputData = null;

        t2 = null;
        likelihoods = null;
        likelihoods2 = null;
        set=null;
        parTrials=null;
        barsim= null;
        TrainingFilePath=null;
        dataInputFileName=null;
        // The training stream is closed here; the new frame opens its own.
        try { if (sP != null) sP.close(); } catch (IOException ex) { }
        sP=null;
        vlist = null;
        dir = null;
        dir2 = null;
        modelname= null;
        modelname2= null;
        filename= null;
        dataInputFilePath= null;
        vensimApp.xval=null; //used for get data
        vensimApp.yval=null; //used for get data
        rval=null;
        tval=null;
        rval2=null;
        yval=null;
        xval=null;
        sval=null;
        tval2=null;
        timeaxis=null;
        uval3 = null;
        uval4 = null;
        rval3 = null;
        selectedParameter =null;
        vensimCommand=null;
        selectedVariable=null;
        selectedUsage=null;
        selectedParameter=null;
        parameterValue=null;
        trialN=null;
        incval=null;
        minval=null;
        // System.gc only requests a collection.
        System.gc();
        try{
            // Any error from dispose is ignored so the new frame is still built.
            vensimApp.dispose();
        }catch ( Throwable t ) {
        }
        vensimApp = new VensimApp2();
        vensimApp.addWindowListener( new CloseWindowAndExit() );
    }

    void setLabelText( String text ){
        varname.setText( text );
    }

    /**
     * Records the pick in modelname, dir, dataInputFilePath and the visible text fields; a cancel
     * leaves the stored names as they were.
     */
    public void showOpenDialog(){

        bload.enable();

        FileDialog d= new FileDialog ( this );
        // The initial file text is *.vmf outside mode 4 and *.txt in mode 4.
        if(usage.getSelectedIndex()!=4){ d.setFile( "*.vmf" );}
        if(usage.getSelectedIndex()==4){ d.setFile( "*.txt" );}
        d.setDirectory(".");
        // show() displays the modal dialog and returns once it closes.
        d.show();
        String openFile;
        // getFile returns null when the dialog is cancelled.
        if( (openFile = d.getFile()) != null ) {
            filename.setText( openFile );
            modelname=openFile;
            directory.setText( d.getDirectory() );
            dataInputFilePath=d.getDirectory();
            // The same directory is stored twice so Load (dir) and processInput
            // (dataInputFilePath) each find it.
            dir = d.getDirectory();

            // In mode 4 the data file is read immediately; processInput returns null if that
            // fails, and a warning is shown instead.
            if(usage.getSelectedIndex()==4){
                System.out.println("Directory of the model selected:  " + dataInputFilePath );
                //load the data from the input file
                double[] inputData = processInput();
                if(inputData == null){
                    ta1.setText( "WARNING  " + "\n" + " The input data file must hold one number a line." );
                    return;
                }
                float[] rawData = new float[inputData.length];
                float[] timeaxis=new float [inputData.length];
                for(int i2=0; i2<inputData.length;i2++){
                    rawData[i2]=(float)inputData[i2];
                }
                timeaxis[0]=0;
                for(int i=1; i<inputData.length; i++)
                    timeaxis[i]=timeaxis[i-1] + 1;

            }
        } else {
            filename.setText( "You pressed cancel" );
            directory.setText( "" );
        }

    }


    /**
     * Picks the model file in mode 4, storing it in modelname2 and dir2 so the data file kept in
     * modelname and dir is not overwritten.
     */
    public void showOpenDialog2(){
        FileDialog dd= new FileDialog ( this );
        dd.setFile( "*.vmf" );
        dd.setDirectory(".");

        dd.show();
        String openFile;
        if( (openFile = dd.getFile()) != null ) {
            filename.setText( openFile );
            modelname2=openFile;
            directory.setText( dd.getDirectory() );
            // On cancel dir2 keeps any earlier value, which Load then uses.
            dir2 = dd.getDirectory();
            System.out.println("Directory of the model selected:  " + dd.getDirectory() );
        } else {
            filename.setText( "You pressed cancel" );
            directory.setText( "" );
        }
    }


    /**
     * Appends every variable name to the variable Choice; callers clear it first.
     */
    public void showchoicelist() {

        String vlist[] = vensim.get_varnames ( "*", 0 );
        int n = vlist.length;


        for( int i=0; i<n; i++ ){
            variable.addItem(vlist[i]);
        }
    }
    /**
     * Fills the parameter Choice using the same one-point filter that bparameter applies to its
     * printed list.
     */
    public void showparameterlist() {
        String plist[] = vensim.get_varnames ( "*", 5 );
        int n = plist.length;

        for( int i=0; i<plist.length; i++ ){
            // Reads SIS.vdf, so Simulate must have produced the base run before the list can fill.
            int points = vensim.get_data ("SIS.vdf", plist[i], "time", yval, xval, 10);

            if(points == 1){
                parameter.addItem(plist[i]);
            }
        }
    }



    public void windowActivated( WindowEvent e ) {
    }

    /**
     * windowClosed and windowClosing only print a line; the other window callbacks are empty.
     */
    public void windowClosed( WindowEvent e ) {

        System.out.println( "Window has been closed..." );
    }

    public void windowClosing( WindowEvent e ) {

        System.out.println( "Window is being closed..." );

    }

    public void windowDeactivated( WindowEvent e ) {
    }

    public void windowDeiconified( WindowEvent e ) {
    }

    public void windowIconified( WindowEvent e ) {
    }

    public void windowOpened( WindowEvent e ) {
    }


}
