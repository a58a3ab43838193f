/*
 * Runs a timed 30-question quiz on a MIDP canvas. The constructor loads icons and parses a UTF-8
 * question resource into choice and answer arrays. Start, called once the midlet holds the
 * player's name, starts a one-second timer task and picks the first question. Each key 1 to 4
 * scores the pick and calls Next, which loads an unasked question image until 30 are asked and
 * then calls End, while the timer task counts seconds and calls Time_Over at the limit. paint
 * draws everything from the shared fields these methods update.
 */
import haamoon.j2me.blogfa.com.MasterGlyphRender;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The game screen: status panels, question area, key handling, question
 * sequencing and the countdown timer task.
 */
class Main_Canvas extends Canvas implements CommandListener {

    private Display display;
    private Midlet_QC midlet_QC;
    private Command Exit, Restart;                  //Exit Command is used to terminate application
    private Image image, Icon_Correct, Icon_Question, Icon_User, Icon_Timer, Icon_TS, Icon_TW;
    /**
     * Ended and Time_Finished are 0/1 flags; while either is 1, keyPressed ignores answer keys.
     */
    private int Ended, Time_Finished;
    private String Name, A[], C[][];
    /**
     * R is the current question number (1 to 30), used both as the row of C and A and as the image
     * file name; N counts questions asked so far; TT counts elapsed seconds; X and Y are the
     * scroll offsets of the choice text; Asked[i] holds the R given to the i-th question, using
     * indexes 1 to 30.
     */
    private int N, Score, TT, RGT, CGT, R, X, Y, Questions, D, Boards, Texts,
            Asked[],
            T1, W1, H1, L1,
            T2, W2, H2, L2,
            T3, W3, H3, L3,
            T4, W4, H4, L4,
            T5, W5, H5, L5;
    private Random random;
    private Timer timer;
    private TestTimerTask task;

    public Main_Canvas(Midlet_QC midlet) throws IOException {
        midlet_QC = midlet;
        display = Display.getDisplay(midlet);
        Exit = new Command("Exit", Command.EXIT, 1);
        Restart = new Command("Restart", Command.SCREEN, 2);
        addCommand(Exit);
        addCommand(Restart);
        setCommandListener(this);
        Icon_Correct = Image.createImage("/Icons/Correct.png");
        Icon_Question = Image.createImage("/Icons/Question.png");
        Icon_User = Image.createImage("/Icons/User.png");
        Icon_Timer = Image.createImage("/Icons/Timer.png");
        Icon_TS = Image.createImage("/Icons/TS.png");
        Icon_TW = Image.createImage("/Icons/TW.png");
        random = new Random();
        timer = new Timer();
        task = new TestTimerTask(this);
        Questions = 30;
        Asked = new int[31];
        Boards = 15;
        Texts = 15;
        D = 300;                                    //seconds for the whole quiz
        CGT = 200;
        A = new String[Questions + 1];
        // Row 0 of A and C stays unused so that question numbers can index them directly; each row
        // of C holds the answer number in column 0 and the choices in columns 1 to 4.
        C = new String[Questions + 1][5];
        //a line a question: the number of the right choice, then the four choices, split by '|'
        InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/Questions.txt"), "UTF-8");
        StringBuffer s = new StringBuffer();
        // q is the question row being filled and k the field within it; more than 30 lines or more
        // than 5 fields on a line would overrun the arrays.
        int ch, q = 1, k = 0;
        while ((ch = in.read()) != -1) {
            if (ch == '|' || ch == '\n') {
                C[q][k++] = s.toString();
                s.setLength(0);
                if (ch == '\n') {
                    // Column 0 holds the right choice's number, so a line whose first field is 2
                    // makes A[q] the text of choice 2; a last line with no trailing newline is
                    // never stored.
                    A[q] = C[q][Integer.parseInt(C[q][0])];
                    q++;
                    k = 0;
                }
            } else {
                s.append((char) ch);
            }
        }
        in.close();
    }

    /**
     * Method which paints the object.
     **/
    protected void paint(Graphics g) {
        try {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            L1 = 5;
            T1 = 5;
            H1 = 20;
            // The three top panels share the width minus 20 pixels of margins and gaps; on a
            // 240-pixel screen each is 73 wide, starting at x = 5, 83 and 161.
            W1 = (getWidth() - 20) / 3;
            g.setColor(0x000000);
            g.drawRect(L1, T1, W1, H1);
            if (Ended == 0) {
                MasterGlyphRender.drawString(g, Integer.toString(N), L1 + 4, T1 + 1, 0);
            } //for drawing text string without any anchor
            g.drawImage(Icon_Question, L1 + W1 - 20, T1 + 2, Graphics.TOP | Graphics.LEFT);       //for drawing image
            g.setColor(0x969696);
            g.drawLine(L1 + W1 / 2, T1, L1 + W1 / 2, T1 + H1);
            L2 = L1 + W1 + 5;
            T2 = 5;
            H2 = 20;
            W2 = W1;
            g.drawRect(L2, T2, W2, H2);
            g.setColor(RGT, CGT, 0);
            // Shows remaining seconds, drawn in the red and green levels the timer task updates.
            MasterGlyphRender.drawString(g, Integer.toString(D - TT), L2 + 2, T2 + 1, 0);
            g.drawImage(Icon_Timer, L2 + W2 - 20, T2 + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x969696);
            g.drawLine(L2 + W2 / 2, T2, L2 + W2 / 2, T2 + H2);
            L3 = L2 + W2 + 5;
            T3 = 5;
            H3 = 20;
            W3 = W2;
            g.setColor(0x000000);
            g.drawRect(L3, T3, W3, H3);
            MasterGlyphRender.drawString(g, Integer.toString(Score), L3 + 2, T3 + 1, 0);
            g.drawImage(Icon_Correct, L3 + W3 - 20, T3 + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x969696);
            g.drawLine(L3 + W3 / 2, T3, L3 + W3 / 2, T3 + H3);
            L4 = 5;
            T4 = T1 + H1 + 2;
            H4 = getHeight() - 10 - T4;
            W4 = getWidth() - 10;
            g.setColor(0x000000);
            g.drawRect(L4, T4, W4, H4);
            // The choices are drawn before the masking fills below, so any text scrolled into the
            // image area or outside the question box is painted over; the picture is drawn last so
            // it stays on top.
            MasterGlyphRender.drawString(g, "1", getWidth() - 10 + X, T4 + image.getHeight() + 10 + Y, Graphics.TOP | Graphics.RIGHT);
            MasterGlyphRender.drawString(g, "2", getWidth() - 10 + X, T4 + image.getHeight() + 30 + Y, Graphics.TOP | Graphics.RIGHT);
            MasterGlyphRender.drawString(g, "3", getWidth() - 10 + X, T4 + image.getHeight() + 50 + Y, Graphics.TOP | Graphics.RIGHT);
            MasterGlyphRender.drawString(g, "4", getWidth() - 10 + X, T4 + image.getHeight() + 70 + Y, Graphics.TOP | Graphics.RIGHT);
            // Choices are right-anchored 20 pixels apart; X moves them right by up to 100 pixels
            // and Y moves them up by up to 30.
            MasterGlyphRender.drawString(g, C[R][1], getWidth() - 20 + X, T4 + image.getHeight() + 10 + Y, Graphics.TOP | Graphics.RIGHT);          //for drawing text with anchor
            MasterGlyphRender.drawString(g, C[R][2], getWidth() - 20 + X, T4 + image.getHeight() + 30 + Y, Graphics.TOP | Graphics.RIGHT);
            MasterGlyphRender.drawString(g, C[R][3], getWidth() - 20 + X, T4 + image.getHeight() + 50 + Y, Graphics.TOP | Graphics.RIGHT);
            MasterGlyphRender.drawString(g, C[R][4], getWidth() - 20 + X, T4 + image.getHeight() + 70 + Y, Graphics.TOP | Graphics.RIGHT);
            g.setColor(0xffffff);
            g.fillRect(L4 + 1, T4 + 1, W4 - 1, image.getHeight() + 5);
            g.fillRect(0, 0, L4, getHeight());
            g.fillRect(L4 + W4 + 1, 0, L4 + W4 + getWidth(), getHeight());
            g.fillRect(0, T4 + H4 + 1, getWidth(), getHeight());
            g.setColor(0x000000);
            g.drawImage(image, L4 + 5, T4 + 5, Graphics.TOP | Graphics.LEFT);

            // After the last question, the box is cleared and a small table shows the name, the
            // right count and Questions - Score as the wrong count.
            if (Ended == 1) {
                g.setColor(0xffffff);
                g.fillRect(L4 + 1, T4 + 1, W4 - 1, H4 - 1);
                L5 = getWidth() / 2 - 40;
                T5 = 40;
                H5 = 60;
                W5 = 60;
                g.setColor(0x969696);
                g.drawLine(L5, T5 + 20, L5 + W5, T5 + 20);
                g.drawLine(L5, T5 + 40, L5 + W5, T5 + 40);
                g.drawRect(L5, T5, W5, H5);
                g.setColor(0xB41414);
                MasterGlyphRender.drawString(g, Name, getWidth() / 2 - 20, T5 + 3, 0);
                g.drawImage(Icon_User, getWidth() / 2, T5 + 2, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x14B414);
                MasterGlyphRender.drawString(g, Integer.toString(Score), getWidth() / 2 - 20, T5 + 23, 0);
                g.drawImage(Icon_TS, getWidth() / 2, T5 + 22, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xB41414);
                MasterGlyphRender.drawString(g, Integer.toString(Questions - Score), getWidth() / 2 - 20, T5 + 43, 0);
                g.drawImage(Icon_TW, getWidth() / 2, T5 + 42, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x969696);
            }
            // On timeout, the area at L5/T5 is whitened and a fixed message is drawn large and
            // centred at y = 50.
            if (Time_Finished == 1) {
                g.setColor(0xffffff);
                g.fillRect(L5 + 1, T5 + 1, W5 - 1, H5 - 1);
                g.setColor(0xDC1414);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                MasterGlyphRender.drawString(g, "\u0648\u0642\u062a \u062a\u0645\u0627\u0645", getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
            }

        } catch (Exception e) {
            // Any exception while painting, such as no question image being loaded yet, replaces
            // the screen with an alert.
            Alert alert = new Alert("Failure", "Creating Image", null, null);
            alert.setTimeout(Alert.FOREVER);       //alert will not change but must press soft button
            display.setCurrent(alert);
        }
    }

    /**
     * Method to handle command events.
     **/
    public void commandAction(Command c, Displayable d) {
        if (c == Exit) {
            exitMIDlet();
        } //handling exit command
        if (c == Restart) {
            Restart();
        }//handling restart command
    }

    protected void keyPressed(int keyCode) {
        if (Ended == 0 && Time_Finished == 0) {
            if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM4) {
                // The number keys have consecutive codes, so keyCode - KEY_NUM0 gives the choice
                // column; key 3 gives column 3, whose text is compared with the stored answer
                // text.
                if (C[R][keyCode - KEY_NUM0].compareTo(A[R]) == 0) {
                    Score++;
                }
                // Every answer, right or wrong, moves on to the next question.
                Next();
            }
        }
        // The game keys run even after the game ends, so the choices can still be scrolled in
        // 10-pixel steps within the ranges above.
        switch (getGameAction(keyCode)) {
            case LEFT:
                if (X > 0) {
                    X -= 10;
                    repaint();
                }
                break;
            case DOWN:
                if (Y < 0) {
                    Y += 10;
                    repaint();
                }
                break;
            case RIGHT:
                if (X < 100) {
                    X += 10;
                    repaint();
                }
                break;
            case UP:
                if (Y > -30) {
                    Y -= 10;
                    repaint();
                }
                break;

        } //controling scroll bar orientation 
    }

    public void Start() {
        // The task first runs one second after Start and then once per second.
        timer.scheduleAtFixedRate(task, 1000, 1000);
        Name = midlet_QC.Name;
        Next();
    }

    public void Restart() {
        R = 0;
        N = 0;
        TT = 0;
        Score = 0;
        Ended = 0;
        Time_Finished = 0;
        CGT = 200;
        RGT = 0;
        Asked = new int[31];
        // A TimerTask cannot be scheduled a second time, so a new task is made for the new timer.
        task = new TestTimerTask(this);
        // a cancelled Timer cannot schedule again, so start a fresh one
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(task, 1000, 1000);
        Next();
    }

    /**
     * Questions 1 to 15 draw R from 1 to 15 and questions 16 to 30 from 16 to 30; a draw that
     * matches an earlier entry in Asked is redrawn and the scan starts again.
     */
    public void Next() {
        N++;
        if (N == 1)//For Questions
        {
            R = random.nextInt(Boards) + 1;
        }
        if (N > 1 && N <= Boards) {
            R = random.nextInt(Boards) + 1;
            for (int i = 1; i <= N - 1; i++) {
                if (R == Asked[i]) {
                    R = random.nextInt(Boards) + 1;
                    // Setting i to 0 makes the loop increment restart the scan at Asked[1].
                    i = 0;
                }
            }
        }


        if (N == 16)//For Texts
        {
            R = random.nextInt(Boards) + Texts + 1;
        }
        if (N > 16 && N <= Questions) {
            R = random.nextInt(Boards) + Texts + 1;
            for (int i = 16; i <= N - 1; i++) {
                if (R == Asked[i]) {
                    R = random.nextInt(Boards) + Texts + 1;
                    // The scan restarts at Asked[6]; entries 6 to 15 hold values from 1 to 15 and
                    // can never equal this R, so in effect only entries from 16 on are compared.
                    i = 5;
                }
            }
        }

        // The 31st call, N = 31, ends the game instead of loading an image.
        if (N <= Questions) {
            Asked[N] = R;
            try {
                image = Image.createImage("/Signs/" + Integer.toString(R) + ".png");
            } catch (Exception e) {
                Alert alert = new Alert("Failure", "Creating Image", null, null);
                alert.setTimeout(Alert.FOREVER);//alert will not change but must press soft button
                display.setCurrent(alert);
            }
            repaint();
        } else {
            End();
        }
    }

    public void End() {
        // Cancelling stops further task runs, so the elapsed time stays fixed on screen.
        timer.cancel();
        Ended = 1;
        repaint();
    }

    /**
     * Called from the timer thread when TT reaches D; keyPressed then ignores answer keys.
     */
    public void Time_Over() {
        timer.cancel();
        Time_Finished = 1;
        repaint();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exitMIDlet() {
        midlet_QC.exitMIDlet();
    }

    /*
     * Counts elapsed seconds, ends the game when the time is up and
     * shifts the timer panel colour from green to red.
     */
    private static class TestTimerTask extends TimerTask {
        private final Main_Canvas owner;

        private TestTimerTask(Main_Canvas canvas) {
            owner = canvas;
        }

        /**
         * Runs once a second on the timer thread and changes the canvas fields directly.
         */
        public final void run() {
            owner.TT++;
            if (owner.TT == owner.D) {
                owner.Time_Over();
            }
            // The green level falls from 200 to 0 and the red level rises from 0 to 255 as time
            // passes; at TT = 150 of 300, green is 100 and red is 127.
            owner.CGT = 200 - owner.TT * 200 / owner.D;
            owner.RGT = owner.TT * 255 / owner.D;
            // Only the strip holding the top panels is repainted each tick.
            owner.repaint(5, owner.T2, owner.getWidth() - 10, owner.H2 + 5);
        }
    }
}
