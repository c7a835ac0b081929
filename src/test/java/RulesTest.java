/*
 * Rule tests call the engine's own methods on the running game instance, which Emu.start boots
 * once per JVM. They also build EnemyAi objects on that instance and check their results against
 * GameData tables. All tests share the game's statics, so any test that changes equipment,
 * chapter, map, level, hp or StageController geometry saves those values first and restores them
 * in a finally block. That restore keeps later tests, including key-driven ones, starting from the
 * state the game set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the jobs rest on: inventory arrays, stat bonuses, save strings, dialog attributes. */
public class RulesTest {
    static GameCanvasView game() throws Exception {
        Emu.start();
        // The engine is the GameAppBase instance's GameCanvasView, the one the emulator runs and
        // draws.
        return ((GameAppBase) Emu.midlet().midlet).engine;
    }

    @Test
    public void inventoryArraysShrinkToNullAndGrowFromNull() throws Exception {
        GameCanvasView g = game();
        // removeAt drops index 1 of {4, 7, 9}, leaving {4, 9}.
        assertArrayEquals(new int[] {4, 9}, g.removeAt(new int[] {4, 7, 9}, 1));
        assertNull("removing the last entry empties the list", g.removeAt(new int[] {7}, 0));
        // An out-of-range index leaves the contents as they were.
        assertArrayEquals("an index outside is ignored", new int[] {7}, g.removeAt(new int[] {7}, 3));
        // appendInt on null makes a new one-element array.
        assertArrayEquals(new int[] {5}, g.appendInt(null, 5));
    }

    @Test
    public void clearBindingFreesTheShortcutFromSkillsAndDrugs() throws Exception {
        GameCanvasView g = game();
        GameCanvasView.skillBindings = new int[] {1, 2, 3, 4, 5, 6};
        GameCanvasView.drugBindings = new int[] {3, -1};
        // Every entry equal to shortcut 3 becomes -1, in the skill bindings and in the drug
        // bindings alike.
        g.clearBinding(3);
        assertArrayEquals(new int[] {1, 2, -1, 4, 5, 6}, GameCanvasView.skillBindings);
        assertArrayEquals(new int[] {-1, -1}, GameCanvasView.drugBindings);
        GameCanvasView.drugBindings = null;
        g.clearBinding(1);
        // With drugBindings null, clearBinding still clears the skill entry.
        assertEquals("no drugs is no fault", -1, GameCanvasView.skillBindings[0]);
    }

    @Test
    public void statBonusesAddBooksArmourSwordAndTheMatchingCharm() throws Exception {
        GameCanvasView g = game();
        int[] equip = GameCanvasView.equipSlots.clone();
        int[] books = GameData.booksRead.clone();
        try {
            // The asserts treat slot 0 as sword 1, slot 1 as armour 2 and slot 2 as charm 3.
            GameCanvasView.equipSlots = new int[] {1, 2, 3};
            GameData.booksRead = new int[] {2, 0, 1, 0};
            // Stat 0 is armour 2's hp bonus plus one book's points at index 2, because
            // booksRead[2] is 1.
            assertEquals(GameData.armorHpBonus[2] + GameData.bookPoints[2], g.getStatBonus(0));
            // Stat 2 is two books' points at index 0, because booksRead[0] is 2, plus sword 1's
            // attack.
            assertEquals(2 * GameData.bookPoints[0] + GameData.swordAttack[1], g.getStatBonus(2));
            assertEquals("the evasion charm replaces the sum", GameData.ornamentValues[3], g.getStatBonus(3));
            // Nothing adds to stat 4 here, so its bonus is 0.
            assertEquals(0, g.getStatBonus(4));
        } finally {
            GameCanvasView.equipSlots = equip;
            GameData.booksRead = books;
        }
    }

    @Test
    public void dropRollsGiveTheItemWhoseRunningWidthHoldsTheRollByIdRange() throws Exception {
        EnemyAi e = new EnemyAi(game());
        GameCanvasView.armorIds = null;
        // Both lists start at null, so any item given by a drop is plain to see.
        GameCanvasView.swordIds = null;
        e.dropData = new int[] {0, 35, 0, 0, 0, 0, 101, 0, 0, 0};
        e.rollDrop();
        // With this table, the roll yields id 35, which becomes armour 5. Its name is then written
        // to upgradeLabels[3].
        assertArrayEquals("id 35 is armour 5", new int[] {5}, GameCanvasView.armorIds);
        assertEquals(GameData.armorNames[5], GameCanvasView.upgradeLabels[3]);
        e.dropData = new int[] {20, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        e.rollDrop();
        // giveItem(46) is past the highest id, 45, so it gives nothing.
        e.giveItem(46);
        assertNull("no width and ids past 45 give nothing", GameCanvasView.swordIds);
        // The second roll and the id-46 call leave the armour list as the first drop left it.
        assertArrayEquals(new int[] {5}, GameCanvasView.armorIds);
    }

    @Test
    public void hitsLandByLevelHitRateAgainstEvasionAndDefenceCutsDamage() throws Exception {
        GameCanvasView g = game();
        EnemyAi e = new EnemyAi(g);
        int[] equip = GameCanvasView.equipSlots;
        // Only armour 2 is worn, so the player's defence comes from defenseBase plus that armour.
        GameCanvasView.equipSlots = new int[] {-1, 2, -1};
        try {
        e.hp = 100;
        e.defense = 3;
        e.evasion = 1000;
        e.takeDamage(20);
        // Evasion 1000 makes the hit miss.
        assertEquals("a miss leaves hp", 100, e.hp);
        e.evasion = -1000;
        e.takeDamage(20);
        // Damage is 20 plus the attack bonus minus defense 3. With a bonus of 0, that is 17,
        // leaving 83.
        assertEquals(100 - (20 + g.getStatBonus(2) - 3), e.hp);
        assertEquals("a hurt enemy staggers", 5, e.state);
        e.attack = 30;
        GameCanvasView.hp = 50;
        e.hitPlayer();
        // The hero loses 30 minus defenseBase minus armour 2's defence.
        assertEquals(50 - (30 - GameCanvasView.defenseBase - GameData.armorDefense[2]), GameCanvasView.hp);
        } finally {
            GameCanvasView.equipSlots = equip;
        }
    }

    @Test
    public void aBanditKilledOnChapterOneMapOneOpensTheWayToTheKeyScene() throws Exception {
        EnemyAi e = new EnemyAi(game());
        int chapter = GameCanvasView.chapter, map = GameCanvasView.mapIndex;
        try {
            GameCanvasView.chapter = 1;
            GameCanvasView.mapIndex = 0;
            StageController.chapterOneFlags[2] = false;
            e.type = 2;
            e.dropData = new int[10];
            // A type-2 kill on chapter 1 map 0 sets no flag.
            e.handleDeath();
            assertFalse("off map 1 the kill opens nothing", StageController.chapterOneFlags[2]);
            GameCanvasView.mapIndex = 1;
            e.handleDeath();
            assertTrue(StageController.chapterOneFlags[2]);
            // On map 1, the same kill sets flag 2 and queues scene 37.
            assertEquals(37, GameState.nextScene);
        } finally {
            // Clears the scene change and the menu lock, so later tests do not start with either
            // pending.
            GameState.changeScene = false;
            GameCanvasView.menuLocked = false;
            GameCanvasView.chapter = chapter;
            GameCanvasView.mapIndex = map;
        }
    }

    @Test
    public void anAttackingEnemyStaysAliveAndReachesTheHeroFacingLeft() throws Exception {
        EnemyAi e = new EnemyAi(game());
        int facing = StageController.facingDirection, sx = StageController.screenX, sy = StageController.screenY;
        int w = StageController.stateWidths[9], h = StageController.stateHeights[9];
        try {
            e.alive = true;
            e.startAttack();
            assertTrue("an attack keeps the enemy in play", e.alive);
            // startAttack puts the enemy in state 2 and keeps it alive.
            assertEquals(2, e.state);
            // Enemy faces right, its strike 25 px wide from x 90; the hero faces left, his
            // 32 px box ending at his right edge 100 + 40.
            e.state = 0;
            e.facing = 1;
            e.x = 60;
            e.y = 100;
            e.frameWidths = new int[] {20};
            e.frameHeights = new int[] {50};
            e.attackData = new int[24];
            e.attackData[22] = 20;
            e.attackData[23] = 5;
            StageController.facingDirection = 0;
            StageController.screenX = 100;
            StageController.screenY = 100;
            StageController.stateWidths[9] = 40;
            // State 9's width and height make up the hero's box for the range test.
            StageController.stateHeights[9] = 50;
            assertTrue("the hero's box is measured by his width", e.inRange());
        } finally {
            // Restores the hero's facing, screen position and box sizes.
            StageController.facingDirection = facing;
            StageController.screenX = sx;
            StageController.screenY = sy;
            StageController.stateWidths[9] = w;
            StageController.stateHeights[9] = h;
        }
    }

    @Test
    public void aKillPastTheLastLevelThresholdLevelsUpToTheCap() throws Exception {
        EnemyAi e = new EnemyAi(game());
        int chapter = GameCanvasView.chapter, level = GameCanvasView.playerLevel, gold = GameCanvasView.gold;
        try {
            GameCanvasView.chapter = 2;
            GameCanvasView.playerLevel = 22;
            // Experience equals the last threshold, expToNext[29].
            GameCanvasView.expGained = GameCanvasView.expToNext[29];
            e.type = 0;
            e.dropData = new int[10];
            e.handleDeath();
            // In chapter 2 the level stays at 22 after this kill.
            assertEquals(22, GameCanvasView.playerLevel);
            assertEquals("experience restarts after the level-up", 0, GameCanvasView.expGained);
        } finally {
            GameCanvasView.menuLocked = false;
            GameCanvasView.chapter = chapter;
            GameCanvasView.playerLevel = level;
            GameCanvasView.gold = gold;
            // Reapplies the stats of the restored level, since the kill changed them.
            game().applyLevelStats(level - 1);
        }
    }

    @Test
    public void wearingTheLastCharmWithNoArmourCapsHpAtTheLevelValue() throws Exception {
        GameCanvasView g = game();
        int[] equip = GameCanvasView.equipSlots.clone();
        int hp = GameCanvasView.hp;
        try {
            // Nothing is worn, so no armour raises the hp limit.
            GameCanvasView.equipSlots = new int[] {-1, -1, -1};
            GameCanvasView.ornamentIds = new int[] {2};
            GameCanvasView.ornamentCounts = new int[] {1};
            GameCanvasView.hp = 9999;
            // Wearing charm id 2 puts it in slot 2 and removes its only copy, so the list becomes
            // null.
            g.equipCharm(0);
            assertEquals(2, GameCanvasView.equipSlots[2]);
            assertNull(GameCanvasView.ornamentIds);
            // Hp is clipped from 9999 down to the table value for the current level.
            assertEquals(GameCanvasView.maxHpTable[GameCanvasView.playerLevel - 1], GameCanvasView.hp);
        } finally {
            GameCanvasView.equipSlots = equip;
            GameCanvasView.hp = hp;
        }
    }
}
