/*
 * Battle tests drive the game through the emulator's keys and read its statics to check the
 * outcome. startBattle starts a new game, sets the battle group and mode, writes state 3 and polls
 * until state 4 with the first enemy alive. Victory brings the enemy to 1 hp and steers the hero
 * toward it with fire presses until the result box locks the menu. Defeat leaves the hero at 1 hp
 * and waits for the enemy. The skill test writes a private counter by reflection and checks one
 * hit's exact damage.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** Jobs 8 and 9: battle to victory and its rewards, and defeat with its revive. */
public class BattleJobsTest {
    /**
     * Also used by ProgressJobsTest, so a battle always starts from a fresh new game.
     */
    static void startBattle(int group) throws Exception {
        Emu.newGame();
        GameCanvasView.battleGroup = group;
        GameCanvasView.battleMode = true;
        GameState.state = 3;
        // Waiting for actors[0] to be alive, not only for state 4, means the tests can read and
        // change the enemy at once.
        Emu.waitFor("the battle", () -> GameState.state == 4 && GameCanvasView.gameState.actorGroup.actors[0].alive, 8000);
    }

    @Test
    public void heroBeatsTheEnemyAndReturnsToTheMapWithRewards() throws Exception {
        startBattle(0);
        EnemyAi enemy = GameCanvasView.gameState.actorGroup.actors[0];
        // At 1 hp, any hit that lands ends the fight.
        enemy.hp = 1;
        int gold = GameCanvasView.gold;
        // One point below the level-1 threshold, so the kill's experience must push the hero to
        // level 2.
        GameCanvasView.expGained = GameCanvasView.expToNext[1] - 1;
        long end = System.currentTimeMillis() + 20000;
        // Stops on victory or after 20 s; the assertion below tells which.
        while (!GameCanvasView.menuLocked && System.currentTimeMillis() < end) {
            // Walks right while the enemy is more than 30 px right of the hero's screen x,
            // otherwise left. With the hero at 100 and the enemy at 140, 140 > 130 and right is
            // held.
            Emu.hold(enemy.x > StageController.screenX + 30 ? Emu.RIGHT : Emu.LEFT, 450);
            // No fire once the result box is up, so the asserts still see it.
            if (!GameCanvasView.menuLocked) Emu.key(Emu.FIRE);
            Thread.sleep(600);
        }
        assertTrue("victory shows the result box", GameCanvasView.menuLocked);
        assertTrue(GameCanvasView.gold > gold);
        assertEquals("past the exp threshold the hero levels up", 2, GameCanvasView.playerLevel);
        Thread.sleep(300);
        // Fire closes the result box, and the game returns to the map in state 1.
        Emu.key(Emu.FIRE);
        Emu.waitFor("the map again", () -> GameState.state == 1 && !GameCanvasView.battleMode, 8000);
    }

    @Test
    public void enemyHitsTheHeroAndDefeatRevivesAtTheChapterPoint() throws Exception {
        startBattle(1);
        GameCanvasView.hp = 1;
        GameState.menuVisible = false;
        long end = System.currentTimeMillis() + 30000;
        while (!GameState.playerDead && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue("the enemy reaches and kills the hero", GameState.playerDead);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the revive dialog", () -> GameState.state == 1 && GameState.dialogShowing, 8000);
        // Defeat revives the hero on map 0 with event 8 pending.
        assertEquals(0, GameCanvasView.mapIndex);
        assertEquals(8, GameCanvasView.pendingEvent);
    }

    @Test
    public void skillFourRunsItsCourseAfterSkillOneAndStrikesForThreeTimesPower() throws Exception {
        startBattle(0);
        StageController c = GameCanvasView.gameState.controller;
        EnemyAi enemy = GameCanvasView.gameState.actorGroup.actors[0];
        // The count that nine casts of skill 1 leave behind.
        Field ticks = StageController.class.getDeclaredField("chargeTicks");
        // setAccessible lets the write below reach the field whatever its access.
        ticks.setAccessible(true);
        ticks.setInt(c, 9);
        GameCanvasView.boundSkills[0] = 4;
        // Slot 0 now holds skill 4 on shortcut 5, the key that KEY_5 presses.
        GameCanvasView.skillBindings[0] = 5;
        GameCanvasView.mp = 500;
        enemy.hp = enemy.maxHp = 5000;
        // With defense 0 and evasion far below zero, the hit lands uncut, and 5000 hp keeps the
        // enemy alive to be measured.
        enemy.defense = 0;
        enemy.evasion = -1000;
        enemy.hitRate = -1000;
        enemy.x = StageController.screenX + 50;
        // Expected hit: (attackBase + attack bonus) times 3, plus the bonus again. With a base of
        // 10 and a bonus of 2, that is 12 * 3 + 2 = 38, leaving 4962 hp.
        int power = (GameCanvasView.attackBase + c.game.getStatBonus(2)) * 3 + c.game.getStatBonus(2);
        Emu.key(Emu.KEY_5);
        // Checked straight after the key press, while the skill is still running.
        assertTrue("skill 4 is still under way", StageController.attackActive[4]);
        Emu.waitFor("the skill's hit", () -> enemy.hp < 5000, 5000);
        assertEquals(5000 - power, enemy.hp);
    }
}
