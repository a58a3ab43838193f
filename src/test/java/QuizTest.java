/*
 * Each test boots Midlet_QC in MicroEmulator's headless runner, types "Ali" into the name box,
 * fires its command and keeps the Canvas that becomes current. Tests drive that canvas only
 * through emulated key presses and commands. They then read and set its private fields by
 * reflection to check question order, score, scrolling, the countdown and restarting. Every input
 * helper ends with Sync, so asserts see the state after the event thread has handled the input.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/*
 * Plays the quiz as a player would, in MicroEmulator's headless phone.
 */
public class QuizTest {

    private Canvas Game;

    static DisplayAccess Screen() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    //waits until the emulator's event thread has handled all that was sent before
    static void Sync() throws Exception {
        // With a count of one, await returns once the queued countDown runs; there is no timeout,
        // so a stuck event thread hangs the test.
        CountDownLatch done = new CountDownLatch(1);
        Screen().getDisplay().callSerially(done::countDown);
        done.await();
    }

    Field Field(String name) throws Exception {
        // getDeclaredField searches only the canvas's own class, not its superclasses;
        // setAccessible allows private fields to be read and written.
        Field f = Game.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object Get(String name) throws Exception {
        return Field(name).get(Game);
    }

    int Int(String name) throws Exception {
        return Field(name).getInt(Game);
    }

    void Press(int keyCode, int times) throws Exception {
        // Each press is paired with a release, as a real key would be; Sync runs once after all of
        // them, so the presses are queued and then awaited together.
        for (int i = 0; i < times; i++) {
            Screen().keyPressed(keyCode);
            Screen().keyReleased(keyCode);
        }
        Sync();
    }

    void Command(String name) throws Exception {
        // The named canvas field holds a Command object, which is fired as if chosen on the
        // canvas.
        Screen().commandAction((Command) Get(name), Game);
        Sync();
    }

    void Wait_Time_Over() throws Exception {
        // Polls every 100 ms for at most 50 tries, about five seconds, then fails if Time_Finished
        // is still not 1.
        for (int i = 0; i < 50 && Int("Time_Finished") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, Int("Time_Finished"));
    }

    @Before
    public void Start() throws Exception {
        Headless.main(new String[] {"Midlet_QC"});
        // Headless.main returns before anything is shown, so this polls up to 100 times at 50 ms
        // for the display to exist and hold the TextBox.
        for (int i = 0; i < 100 && (Screen() == null || !(Screen().getCurrent() instanceof TextBox)); i++) {
            Thread.sleep(50);
        }
        TextBox name = (TextBox) Screen().getCurrent();
        name.setString("Ali");
        // getCommands is reached by reflection; element 0 is Start, the only command Midlet_QC
        // adds to the box.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Screen().commandAction((Command) ((Vector) commands.invoke(name)).elementAt(0), name);
        Sync();
        Game = (Canvas) Screen().getCurrent();
    }

    @Test
    public void Starts_At_Question_One() throws Exception {
        assertEquals(1, Int("N"));
        assertTrue(Int("R") >= 1 && Int("R") <= 15);
        assertEquals(0, Int("Score"));
        assertEquals("Ali", Get("Name"));
        Screen().paint(Image.createImage(Game.getWidth(), Game.getHeight()).getGraphics());
        Sync();
        assertSame(Game, Screen().getCurrent());
    }

    @Test
    public void Answer_Keys() throws Exception {
        String[][] C = (String[][]) Get("C");
        String[] A = (String[]) Get("A");
        int right = 1;
        // Scans choices from index 1 until one equals the answer; that index is the digit key, so
        // a right choice at index 3 gives key '3'.
        while (!C[Int("R")][right].equals(A[Int("R")])) {
            right++;
        }
        Press('0' + right, 1);
        assertEquals(1, Int("Score"));
        assertEquals(2, Int("N"));
        // Picks choice 2 when choice 1 is right, otherwise choice 1, so the press is always wrong.
        int wrong = C[Int("R")][1].equals(A[Int("R")]) ? 2 : 1;
        Press('0' + wrong, 1);
        assertEquals(1, Int("Score"));
        assertEquals(3, Int("N"));
        // Key '5' matches no choice, so N stays at 3.
        Press('5', 1);
        assertEquals(3, Int("N"));
    }

    @Test
    public void Signs_Then_Texts_Then_Results() throws Exception {
        // 31 slots let R from 1 to 30 index directly; marking each R proves that no question
        // repeats.
        boolean[] asked = new boolean[31];
        for (int n = 0; n < 30; n++) {
            int R = Int("R");
            assertTrue(n < 15 ? R >= 1 && R <= 15 : R >= 16 && R <= 30);
            assertFalse(asked[R]);
            asked[R] = true;
            Press('1', 1);
        }
        assertEquals(1, Int("Ended"));
        int score = Int("Score");
        // Once Ended is 1, another key changes neither the score nor N, which stays at 31.
        Press('1', 1);
        assertEquals(score, Int("Score"));
        assertEquals(31, Int("N"));
    }

    @Test
    public void Scroll_Stops_At_Bounds() throws Exception {
        Press(Game.getKeyCode(Canvas.RIGHT), 1);
        assertEquals(10, Int("X"));
        // Twelve steps of 10 would reach 120, so X stops at 100; eleven LEFT presses bring it back
        // to 0.
        Press(Game.getKeyCode(Canvas.RIGHT), 11);
        assertEquals(100, Int("X"));
        Press(Game.getKeyCode(Canvas.LEFT), 11);
        assertEquals(0, Int("X"));
        Press(Game.getKeyCode(Canvas.UP), 4);
        assertEquals(-30, Int("Y"));
        Press(Game.getKeyCode(Canvas.DOWN), 4);
        assertEquals(0, Int("Y"));
    }

    @Test
    public void Countdown_Ends_In_Time_Over() throws Exception {
        // A D of 2 keeps the countdown short; afterwards TT equals that D, and a key press no
        // longer advances N.
        Field("D").setInt(Game, 2);
        Wait_Time_Over();
        assertEquals(2, Int("TT"));
        assertEquals(255, Int("RGT"));
        assertEquals(0, Int("CGT"));
        Press('1', 1);
        assertEquals(1, Int("N"));
    }

    @Test
    public void Restart_After_Time_Over_And_End() throws Exception {
        Field("D").setInt(Game, 1);
        Wait_Time_Over();
        Command("Restart");
        assertEquals(1, Int("N"));
        assertEquals(0, Int("TT"));
        assertEquals(0, Int("Time_Finished"));
        Wait_Time_Over();
        // D is raised before restarting so that all 30 presses finish before any timeout.
        Field("D").setInt(Game, 300);
        Command("Restart");
        Press('1', 30);
        assertEquals(1, Int("Ended"));
        Command("Restart");
        assertEquals(1, Int("N"));
        assertEquals(0, Int("Score"));
        assertEquals(0, Int("Ended"));
    }

    @Test
    public void Exit_Ends_The_MIDlet() throws Exception {
        Command("Exit");
        assertNotEquals("Midlet_QC", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }

    @Test
    public void Question_Bank_Loads() throws Exception {
        String[][] C = (String[][]) Get("C");
        String[] A = (String[]) Get("A");
        // Each of the 30 questions has four non-empty choices, and exactly one of them equals its
        // answer.
        for (int R = 1; R <= 30; R++) {
            int right = 0;
            for (int k = 1; k <= 4; k++) {
                assertTrue(C[R][k].length() > 0);
                right += C[R][k].equals(A[R]) ? 1 : 0;
            }
            assertEquals(1, right);
        }
    }
}
