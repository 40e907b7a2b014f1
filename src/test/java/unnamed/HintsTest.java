/*
 * Drives the running MIDlet through Phone and compares the text that two draw methods write. The
 * first test covers the help pages, paged with keys 6, 4 and RIGHT. The second covers the hint
 * bar, which names the leader and then rotates key hints while you hold the turn.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/* The help screen (/help.txtf) and the hint bar (/dlg) */
public class HintsTest {
    @Test
    public void helpWalksItsPagesAndReturns() {
        Phone phone = new Phone();
        phone.waitState(0, 10000);
        phone.press(53);
        phone.press(56);
        phone.press(53);
        assertEquals(4, phone.state());
        String page = phone.text("drawHelpPage", "\n");
        // text joins each drawString with a newline, so each line here is one drawn piece, ending
        // with the page counter and the back label.
        assertTrue(page, page.contains(">\n跑得快：四人游戏，\n每人13张牌") && page.endsWith("(1/5)\n返回"));
        phone.press(54);
        assertTrue(phone.text("drawHelpPage", "\n").contains(">\n牌型：单张、对子、"));
        for (int i = 0; i < 4; i++) {
            phone.press(Phone.RIGHT);
        }
        page = phone.text("drawHelpPage", "\n");
        assertTrue(page, page.startsWith("<\n<\n<\n不出牌即PASS") && page.endsWith("左软键 游戏菜单\n(5/5)\n返回"));
        phone.press(52);
        assertTrue(phone.text("drawHelpPage", "\n").endsWith("(4/5)\n返回"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, phone.state());
    }

    @Test
    public void barNamesTheLeaderThenWalksTheKeyHints() {
        Phone phone = new Phone();
        phone.waitState(0, 10000);
        phone.press(53);
        phone.press(53);
        // Seeding the world's Random before the key that deals makes the deal, and so the leader,
        // the same on every run.
        Phone.set(phone.world(), "random", new Random(1));
        phone.press(53);
        String[] names = {"本家", "下家", "对家", "上家"};
        long end = System.currentTimeMillis() + 3000;
        byte leader;
        // leaderSeat stays -1 until the starting card's holder is found, so it is polled with a
        // three-second limit.
        while ((leader = ((Byte) Phone.get(phone.table(), "leaderSeat")).byteValue()) < 0) {
            assertTrue("no leader found", System.currentTimeMillis() < end);
            Phone.pause(2);
        }
        phone.waitText("drawHintBar", "本轮 " + names[leader] + " 先出牌", 1000);

        phone.waitYourTurn();
        phone.waitText("drawHintBar", "轮到你出牌了", 3000);
        // Marking a card with 2 switches the bar to the play hints; unmarking it with 8 brings the
        // rotation back round to the pass hint.
        phone.press(50);
        phone.waitText("drawHintBar", "按 5 出牌 ", 3000);
        phone.waitText("drawHintBar", "按4/6移动光标", 3000);
        phone.press(56);
        phone.waitText("drawHintBar", "按 2 选择牌", 3000);
        phone.waitText("drawHintBar", "按 8 取消选择", 3000);
        phone.waitText("drawHintBar", "左软键 菜单", 3000);
        phone.waitText("drawHintBar", "轮到你出牌了", 3000);
        phone.waitText("drawHintBar", "按 5 pass ", 3000);
    }
}
