/**
 * Runs one enemy of a side-view fight. spawn loads per-type tables from data resources and takes
 * stats from player-level tables; update then steps a per-tick state machine, and render draws the
 * body and any attack effects. States 0 to 6 pick an animation row through stateAnims, and
 * frameIndex keeps each row's current frame. In state 0, think turns weighted rolls from
 * attackData into walking, attacking or special states. setMode sets the mode flags and countdown
 * that think reads. tryAttack and hitPlayer deal damage to the player, checkHit and takeDamage
 * take the player's damage, and handleDeath gives rewards, drops and story flags through static
 * fields of GameCanvasView, StageController, GameState and GameData. spawn must run before update
 * or render, because it creates the per-row arrays.
 */
public class EnemyAi extends Geometry {

   public GameCanvasView game;

   // 对应数据定义的每种怪物
   int[] levelOffsets = {0, 1, 2, 4, 4, 3, 5, 4, 5, 4, 4, 6, 7};
   /**
    * Frame count of each animation row for the current type. spawn divides each row's sheet width
    * by it, and frameTotals points to the same array.
    */
   int[] frameCounts;
   /**
    * Seven entries, one per state 0 to 6, giving the animation row whose frames, sizes and sprite
    * sheet that state uses.
    */
   public int[] stateAnims;
   /**
    * 24 values per type. Blocks of five start at 0, 5, 10 and 15 and serve modes 0, 2, 3/4 and 5:
    * timer, range-check chance, then weights for melee, walking away and special. Index 20 is the
    * walk timer, 21 is a hit penalty and 22 and 23 are reach extents.
    */
   public int[] attackData;
   /**
    * Ten values: entries 0 to 4 are item ids and entries 5 to 9 are the matching percentage
    * weights read by rollDrop.
    */
   public int[] dropData;
   /**
    * Top-left of the frame-0 box on screen; render adds the stage scroll delta to x on every call.
    */
   public int x = 0;
   public int y = 0;
   /**
    * Enemy kind 0 to 12; it selects every table row and the type-specific branches in update,
    * render and handleDeath.
    */
   int type = 0;
   int[] reservedFrames;
   /**
    * Width of one frame in each row, that is the row's sheet width divided by its frame count.
    */
   int[] frameWidths;
   int[] frameHeights;
   /**
    * Current frame of each animation row; rows not in use keep their last value until a branch
    * resets them.
    */
   int[] frameIndex;
   int[] frameTotals;
   int[] frameTicks;
   public int auxValue;
   /**
    * Static, so it is shared by every enemy; it is both the walking step in pixels and the
    * per-tick travel of the type 10 and 12 projectiles.
    */
   public static int speed = 5;

   public boolean alive; // 是否存活
   /**
    * Index 0 to 6 into stateAnims: 0 idle/think, 1 walk, 2 melee, 3 and 4 special, 5 hurt, 6
    * dying.
    */
   public int state;
   public int facing; // 0:left 1:right
   int tick = 0;
   /**
    * hitRate and evasion are percentages compared against randomRange(0, 100) rolls in tryAttack
    * and takeDamage.
    */
   public int maxHp;
   public int hp;
   public int attack;
   public int defense;
   public int money;
   public int exp;
   public int hitRate;
   public int evasion;
   /**
    * Set by takeDamage. update counts damageTimer 1 to 5 and clears the flag on the fifth tick, so
    * the floating number shows for five updates.
    */
   boolean showDamage = false;
   /**
    * Damage left after defense on the last hit taken; render draws it as a number when positive
    * and the miss text otherwise.
    */
   int damageShown = -1;
   int damageTimer = 0;
   /**
    * Counter for multi-tick special attacks; -1 means idle. Types 3, 6, 10 and 12 each count
    * through it differently, and type 6's render reads it to choose effect frames.
    */
   int attackStep = -1;
   /**
    * Set when an attack animation reaches its last frame for types 7, 8, 10 and 12; while it is
    * true, update runs that type's projectile step each tick.
    */
   boolean projectileActive = false;
   boolean pending = false;
   /**
    * Type 9 jump: latched during the first phase when the body overlaps the player, then used for
    * a single strike on effectStep 6.
    */
   boolean jumpHit = false;
   boolean skillActive = false;
   /**
    * Ticks spent on the last death frame; tickDeath removes the enemy once it passes 10.
    */
   int pause = 0;
   int hurtTimer = 0;
   /**
    * Static count of deaths inside trial fights; after more than 10 the trial branch queues scene
    * 59 instead of 58 and restarts the count.
    */
   public static int deathCount = 0;
   boolean enabled = true;
   boolean attacking = false;
   int waitCounter = 0;
   int spareTimer = 0;
   int spareCount = 0;
   int effectStep = 0;
   int spareValue = 0;
   /**
    * After any setMode call exactly one flag is true. think maps the flag to an attackData block,
    * and mode 1 falls back to block 0.
    */
   boolean[] modeFlags = {true, false, false, false, false, false};
   /**
    * Countdown decremented by think and wander; each acts once it drops below zero.
    */
   int modeTimer = 0;
   /**
    * Set by faceTarget: true walks toward the player until inRange holds, false walks for the
    * mode-1 timer. takeDamage subtracts attackData[21] from the player's hit bonus while this is
    * false during walking.
    */
   boolean chasing;
   /**
    * Reset by spawn, then set by loadFrameCounts for types 3, 6, 10 and 12.
    */
   boolean ranged = false;
   boolean touched = false;

   /**
    * The index table holds 26 ints: 13 start offsets followed by 13 lengths, one per type. For
    * example, kind 4 reads index[17] values starting at index[4].
    */
   void loadFrameCounts(int kind) {
      // Cleared first, so that if the read yields null, spawn's null check stops before any state
      // is touched.
      frameCounts = null;
      int[] index = game.readIntTable(0, 26, "/res/data/enemy_name_index.data");
      frameCounts = game.readIntTable(index[kind], index[kind + 13], "/res/data/enemey_attack_fre.data");
      switch (kind) {
         case 3:
            ranged = true;
            break;
         case 6:
            ranged = true;
            break;
         case 10:
            ranged = true;
            break;
         case 12:
            ranged = true;
            break;
         default:
            break;
      }
   }

   /**
    * Seven values per type, one animation row for each state, read at offset kind * 7.
    */
   public int[] loadAttackStates(int kind) {
      return game.readIntTable(kind * 7, 7, "/res/data/enemey_attack_state.data");
   }

   /**
    * Fixed 24-value record per type at offset kind * 24; setMode, think and the reach checks index
    * into it.
    */
   public int[] loadAttackData(int kind) {
      return game.readIntTable(kind * 24, 24, "/res/data/enemey_attack.data");
   }

   /**
    * Fixed 10-value record per type at offset kind * 10, split into five ids and five weights.
    */
   public int[] loadDropData(int kind) {
      return game.readIntTable(kind * 10, 10, "/res/data/enemey_dory_state.data");
   }

   /**
    * The enemy stays inactive, so update, render and the hit tests return at once until spawn
    * succeeds.
    */
   public EnemyAi(GameCanvasView gameCanvasView) {
      game = gameCanvasView;
      alive = false;
   }

   /**
    * Resets per-attack counters, loads all tables for the type, copies stats from the level tables
    * and sizes the per-row arrays before marking the enemy alive. If frameCounts cannot be read it
    * returns early and leaves alive as it was.
    */
   public void spawn(int x, int groundY, int type) {
      ranged = false;
      this.loadFrameCounts(type);
      if (frameCounts == null) {
         return;
      }
      attackStep = -1;
      damageShown = -1;
      damageTimer = 0;
      attackStep = -1;
      touched = false;
      // Every stat uses the same slot, playerLevel - 1 + levelOffsets[type]. For example, level 5
      // and type 11 read slot 10, so each table must be at least that long for the highest level
      // and offset.
      this.maxHp = GameCanvasView.maxHpTable[GameCanvasView.playerLevel - 1 + levelOffsets[type]];
      this.hp = GameCanvasView.maxHpTable[GameCanvasView.playerLevel - 1 + levelOffsets[type]];
      this.attack = GameCanvasView.baseAttack[GameCanvasView.playerLevel - 1 + levelOffsets[type]];
      this.defense = GameCanvasView.baseDefense[GameCanvasView.playerLevel - 1 + levelOffsets[type]];
      this.money = GameCanvasView.enemyMoneyTable[GameCanvasView.playerLevel - 1 + levelOffsets[type]];
      this.exp = GameCanvasView.enemyExpTable[GameCanvasView.playerLevel - 1 + levelOffsets[type]];
      this.hitRate = GameCanvasView.baseHit[GameCanvasView.playerLevel - 1 + levelOffsets[type]];
      this.evasion = GameCanvasView.baseEvasion[GameCanvasView.playerLevel - 1 + levelOffsets[type]];
      this.type = type;
      frameTotals = frameCounts;
      attackData = this.loadAttackData(type);
      dropData = this.loadDropData(type);
      stateAnims = this.loadAttackStates(type);
      // One slot per animation row. These are rebuilt on every spawn, so reused enemies start with
      // all frames at zero.
      frameIndex = new int[frameCounts.length];
      frameTicks = new int[frameCounts.length];
      frameWidths = new int[frameCounts.length];
      frameHeights = new int[frameCounts.length];
      for (int i = 0; i < frameCounts.length; i++) {
         // Frame width is sheet width over frame count. For example, a 240-pixel sheet with 6
         // frames gives 40-pixel frames, and render uses this to pick the source x.
         frameWidths[i] = GameState.enemyFrames[i].getWidth() / frameCounts[i];
         frameHeights[i] = GameState.enemyFrames[i].getHeight();
      }
      this.x = x;
      // Other types put the frame-0 bottom 30 px below groundY. Type 9 works out to groundY -
      // height + 3, so it stands 27 px higher.
      if (type == 9) {
         y = groundY - 57 - frameHeights[0] + 30 + 30;
      } else {
         y = groundY - frameHeights[0] + 30;
      }

      // Starts idle; think runs only once modeTimer falls below zero.
      state = 0;
      waitCounter = 0;
      alive = true;
   }

   /**
    * Called once per tick. It forces death at zero HP, ages the damage text, advances any live
    * projectile, then runs the state machine. The projectile step can switch the state to 0 before
    * the switch runs in the same tick.
    */
   public void update() {
      if (!alive) {
         return;
      }
      // Catches HP that reaches zero outside takeDamage, so the death animation and rewards still
      // follow.
      if (hp <= 0) {
         state = 6;
      }
      if (showDamage) {
         damageTimer++;
         if (damageTimer > 4) {
            damageTimer = 0;
            showDamage = false;
         }
      }
      if (projectileActive) {
         int offset;
         // Type 7: from step 4 to 8 each tick tests inRange and strikes once on success; at step 9
         // it ends regardless. Both exits clear row 2 and return to idle in mode 2.
         if (type == 7) {
            effectStep++;
            if (effectStep >= 9) {
               projectileActive = false;
               effectStep = 0;
               frameIndex[2] = 0;
               state = 0;
               setMode(2);
            } else if (effectStep >= 4 && this.inRange()) {
               this.tryAttack();
               projectileActive = false;
               effectStep = 0;
               frameIndex[2] = 0;
               state = 0;
               setMode(2);
            }
         } else if (type == 8) {
            effectStep++;
            if (effectStep >= 7) {
               projectileActive = false;
               effectStep = 0;
               frameIndex[stateAnims[state]] = 0;
               state = 0;
               setMode(2);
            } else if (effectStep > 2) {
               offset = 0;
               if (facing == 0) {
                  offset = (-effectStep * 12) + 5;
               } else if (facing == 1) {
                  offset = (frameWidths[0] + (effectStep * 12)) - 5;
               }
               if (rangesOverlap(StageController.screenX, StageController.stateWidths[0] - 10, x + offset, 7)) {
                  hitPlayer();
                  projectileActive = false;
                  effectStep = 0;
                  frameIndex[stateAnims[state]] = 0;
                  state = 0;
                  setMode(2);
               }
            }
         } else if (type == 10) {
            attackStep++;
            if (attackStep > 10) {
               projectileActive = false;
               attackStep = -1;
               state = 0;
               setMode(3);
               frameIndex[stateAnims[state]] = 0;
            }
            offset = 0;
            if (facing == 0) {
               offset = (-attackStep * speed) + 5;
            } else if (facing == 1) {
               offset = (frameWidths[0] + (attackStep * speed)) - 5;
            }
            if (rangesOverlap(StageController.screenX, StageController.stateWidths[0] - 10, x + offset, 7)) {
               this.tryAttack();
               projectileActive = false;
               state = 0;
               attackStep = -1;
               setMode(3);
               frameIndex[stateAnims[state]] = 0;
            }
         } else if (type == 12) {
            if (skillActive) {
               skillActive = true;
               attackStep++;
               if (attackStep > 10) {
                  skillActive = false;
                  attackStep = -1;
                  state = 0;
                  setMode(3);
                  frameIndex[stateAnims[state]] = 0;
               }
            } else {
               attackStep++;
               if (attackStep >= 9) {
                  skillActive = false;
                  attackStep = -1;
                  state = 0;
                  setMode(4);
                  frameIndex[stateAnims[state]] = 0;
               } else if (attackStep >= 6 && this.inRange()) {
                  this.tryAttack();
                  attackStep = -1;
                  state = 0;
                  setMode(4);
                  frameIndex[stateAnims[state]] = 0;
               }

            }
         }
      }
      switch (state) {
         // Loops the idle animation. think runs only for types above 0, so type 0 never leaves
         // state 0 by itself.
         case 0:
            frameIndex[stateAnims[state]]++;
            if (frameIndex[stateAnims[state]] >= frameTotals[stateAnims[state]]) {
               frameIndex[stateAnims[state]] = 0;
            }
            if (type > 0) {
               this.think();
            }
            break;
         // Loops the walk animation while move decides direction and when walking stops.
         case 1:
            frameIndex[stateAnims[state]]++;
            if (frameIndex[stateAnims[state]] >= frameTotals[stateAnims[state]]) {
               frameIndex[stateAnims[state]] = 0;
            }
            this.move();
            break;
         case 2:
            // Type 9 jump, traced by effectStep: steps 1 to 4 move 7 px forward and 7 down on
            // frame 0, 5 shows frame 1, 6 shows frame 2 and strikes if latched, 7 to 11 move 7 px
            // forward and 7 up, and 12 resets to idle in mode 2.
            if (type == 9) {
               effectStep++;
               if (effectStep > 11) {
                  effectStep = 0;
                  frameIndex[1] = 0;
                  state = 0;
                  setMode(2);
               } else if (effectStep > 6) {
                  frameIndex[1] = 3;
                  if (facing == 0) {
                     x -= 7;
                     y -= 7;
                  } else {
                     x += 7;
                     y -= 7;
                  }
               } else if (effectStep > 5) {
                  frameIndex[1] = 2;
                  if (jumpHit) {
                     tryAttack();
                     jumpHit = false;
                  }
               } else if (effectStep > 4) {
                  frameIndex[1] = 1;
               } else if (effectStep >= 0) {
                  frameIndex[1] = 0;
                  if (facing == 0) {
                     x -= 7;
                     y += 7;
                  } else {
                     x += 7;
                     y += 7;
                  }
                  if (!jumpHit) {
                     jumpHit = rangesOverlap(x, frameWidths[0], StageController.screenX, 60);
                  }
               }
               // Returns so the generic frame advance below does not also move row 1 for type 9.
               return;
            }
            // Generic melee: when the last frame passes, types 7 and 8 hold that frame and launch
            // a projectile; other types strike once through tryAttack and go back to idle in mode
            // 2.
            frameIndex[stateAnims[state]]++;
            if (frameIndex[stateAnims[state]] >= frameTotals[stateAnims[state]]) {
               if (type == 7) {
                  frameIndex[stateAnims[state]] = frameTotals[stateAnims[state]] - 1;
                  projectileActive = true;
               } else if (type == 8) {
                  projectileActive = true;
                  frameIndex[stateAnims[state]] = frameTotals[stateAnims[state]] - 1;
               } else {
                  frameIndex[stateAnims[state]] = 0;
                  state = 0;
                  setMode(2);
                  tryAttack();
               }
            }
            break;
         case 3:
            frameIndex[stateAnims[state]]++;
            // Type 3 moves 8 px per tick, turning at screen margins, while it loops its special
            // row.
            if (type == 3) {
               turnAround(8);
            } else if (type == 12 && frameIndex[stateAnims[state]] == frameTotals[stateAnims[state]]) {
               frameIndex[stateAnims[state]] = frameTotals[stateAnims[state]] - 1;
               attackStep++;
               if (attackStep > 10) {
                  attackStep = -1;
                  state = 0;
                  setMode(3);
                  frameIndex[stateAnims[state]] = 0;
               }
            }
            if (frameIndex[stateAnims[state]] >= frameTotals[stateAnims[state]]) {
               frameIndex[stateAnims[state]] = 0;
               switch (type) {
                  case 3:
                     // In Java -1 % 2 is -1, so type 3 skips the first loop and strikes on counts
                     // 0, 2 and 4. It ends when the count passes 5, which is after seven loops.
                     if (attackStep % 2 == 0) {
                        tryAttack();
                     }
                     attackStep++;
                     if (attackStep > 5) {
                        attackStep = -1;
                        state = 0;
                        setMode(3);
                        frameIndex[stateAnims[state]] = 0;
                     }
                     break;
                  case 6:
                     // Type 6 counts loops from 0, strikes on counts 4 and 6 and ends at 8; render
                     // reads the same counter to draw the matching effect phase.
                     attackStep++;
                     if (attackStep == 4) {
                        tryAttack();
                     } else if (attackStep == 6) {
                        tryAttack();
                     }
                     if (attackStep >= 8) {
                        attackStep = -1;
                        state = 0;
                        setMode(3);
                        frameIndex[stateAnims[state]] = 0;
                     }
                     break;
                  case 10:
                     frameIndex[stateAnims[state]] = frameTotals[stateAnims[state]] - 1;
                     projectileActive = true;
                     break;
                  case 12:
                     frameIndex[stateAnims[state]] = frameTotals[stateAnims[state]] - 1;
                     projectileActive = true;
                     break;
                  default:
                     break;
               }
            }
            break;
         // Only type 12 enters state 4, through think's randomRange(3, 4). It holds the last frame
         // and hands over to the projectile step.
         case 4:
            frameIndex[stateAnims[state]]++;
            if (frameIndex[stateAnims[state]] >= frameTotals[stateAnims[state]]) {
               frameIndex[stateAnims[state]] = frameTotals[stateAnims[state]] - 1;
               projectileActive = true;
               skillActive = false;
            }
            break;
         // Hurt: holds the last frame for four updates, then goes idle in mode 5. Type 6 also
         // restarts its combo counter, so an interrupted combo starts again from the beginning.
         case 5:
            frameIndex[stateAnims[state]]++;
            if (frameIndex[stateAnims[state]] >= frameTotals[stateAnims[state]]) {
               frameIndex[stateAnims[state]] = frameTotals[stateAnims[state]] - 1;
            }

            hurtTimer++;
            if (hurtTimer >= 4) {
               state = 0;
               setMode(5);
               hurtTimer = 0;
               frameIndex[stateAnims[state]] = 0;
               if (type == 6) {
                  attackStep = -1;
               }
            }
            break;
         // Dying: plays once and then holds the last frame while tickDeath counts down to removal.
         case 6:
            frameIndex[stateAnims[state]]++;
            if (frameIndex[stateAnims[state]] >= frameTotals[stateAnims[state]]) {
               frameIndex[stateAnims[state]] = frameTotals[stateAnims[state]] - 1;
               this.tickDeath();
            }
            break;
         default:
            break;
      }
   }

   /**
    * Runs once per tick on the held death frame; the enemy is removed on the eleventh call.
    */
   void tickDeath() {
      pause++;
      if (pause > 10) {
         state = 0;
         alive = false;
         pause = 0;
         this.handleDeath();
      }
   }

   /**
    * A trial fight returns early after queuing its result scene and skips rewards. Otherwise it
    * sets chapter- and type-specific story flags, quests and scene changes, then rolls a drop and
    * adds gold and experience. Scene switches follow the same order each time: clear changeScene,
    * resetScene, set changeScene, then set nextScene.
    */
   void handleDeath() {
      alive = false;
      if (GameCanvasView.trialActive) {
         deathCount++;
         GameCanvasView.trialActive = false;
         alive = false;
         GameCanvasView.menuLocked = false;
         GameState.state = 5;
         GameState.dialogShowing = false;
         // changeScene is cleared so that resetScene really rewinds the typewriter, then set so
         // that state 1 opens the queued dialog.
         GameState.changeScene = false;
         game.resetScene();
         GameState.changeScene = true;
         if (deathCount > 10) {
            deathCount = 0;
            GameState.nextScene = 59;
         } else {
            GameState.nextScene = 58;
         }
         return;
      }
      if (GameCanvasView.chapter == 0) {
         if (type == 0) {
            // Each type 0 kill in chapter 0 increments pegsCut.
            StageController.pegsCut++;
         }
         if (type == 2) {
            // The quest and scene 15 are queued only on the first type 2 kill; the flag set below
            // blocks repeats.
            if (!StageController.chapterZeroFlags[2]) {
               GameData.activeQuests[0] = 2;
               GameState.dialogShowing = false;
               GameState.changeScene = false;
               game.resetScene();
               GameState.changeScene = true;
               GameState.nextScene = 15;
            }
            StageController.chapterZeroFlags[2] = true;
         } else if (type == 3) {
            // Quests are cleared only on the first type 3 kill, but the scene switch from
            // switchSceneIds[1] happens on every kill.
            if (!StageController.chapterZeroFlags[4]) {
               GameData.activeQuests = null;
            }
            StageController.chapterZeroFlags[4] = true;
            GameState.dialogShowing = false;
            GameState.changeScene = false;
            game.resetScene();
            GameState.changeScene = true;
            GameState.nextScene = StageController.switchSceneIds[1];
         }
      } else if (GameCanvasView.chapter == 1) {
         if (type == 2) {
            if (GameCanvasView.mapIndex == 1) {
               StageController.chapterOneFlags[2] = true;
               GameState.dialogShowing = false;
               GameState.changeScene = false;
               game.resetScene();
               GameState.changeScene = true;
               GameState.nextScene = 37;
            }
         } else if (type == 4) {
            StageController.chestOpenFlags[0] = true;
         } else if (type == 5) {
            StageController.chapterOneFlags[1] = true;
         } else if (type == 6) {
            // Removes entries equal to 7 from activeQuests through removeAt, which returns the new
            // array.
            for (int i = 0; i < GameData.activeQuests.length; i++) {
               if (GameData.activeQuests[i] == 7) {
                  GameData.activeQuests = game.removeAt(GameData.activeQuests, i);
               }
            }
            StageController.chapterOneFlags[4] = true;
         }
      } else if (GameCanvasView.chapter == 2) {
         if (type == 4) {
            StageController.chapterTwoFlags[0] = true;
         } else if (type == 12) {
            StageController.chapterTwoFlags[4] = true;
            GameState.dialogShowing = false;
            GameState.changeScene = false;
            game.resetScene();
            GameState.changeScene = true;
            GameState.nextScene = 90;
            GameData.activeQuests[0] = 8;
         } else if (type == 9) {
            StageController.chapterTwoFlags[10] = true;
         } else if (type == 8) {
            StageController.chapterTwoFlags[12] = true;
         } else if (type == 10) {
            GameState.dialogShowing = false;
            GameState.changeScene = false;
            game.resetScene();
            GameState.changeScene = true;
            GameState.nextScene = 87;
            GameData.activeQuests[0] = 7;
         }
      }

      // Label 3 starts as "无"; giveItem replaces it when an item drops. Labels 0 and 4 hold the
      // level before and after the kill, and labels 1 and 2 hold the money and experience gained.
      GameCanvasView.upgradeLabels[3] = "无";
      rollDrop();
      alive = false;
      GameCanvasView.upgradeLabels[0] = String.valueOf(GameCanvasView.playerLevel);
      GameCanvasView.upgradeLabels[1] = String.valueOf(money);
      GameCanvasView.upgradeLabels[2] = String.valueOf(exp);
      GameCanvasView.upgradeLabels[4] = String.valueOf(GameCanvasView.playerLevel);
      // Stat bonuses 5 and 4 are added on top of the enemy's money and experience.
      GameCanvasView.gold += money + game.getStatBonus(5);
      GameCanvasView.expGained += exp + game.getStatBonus(4);
      GameCanvasView.menuLocked = true;
      // This finds the first lv with expToNext[lv] <= exp < expToNext[lv + 1]. For example, with
      // level 3, expToNext[3]=100, expToNext[4]=200 and exp 150, the level becomes 4. If exp is
      // below expToNext[level], the loop breaks with no change. The last lv has no upper bound.
      for (int lv = GameCanvasView.playerLevel; lv < GameCanvasView.expToNext.length; lv++) {
         if (lv + 1 < GameCanvasView.expToNext.length && GameCanvasView.expGained >= GameCanvasView.expToNext[lv + 1]) {
            continue;
         }
         if (GameCanvasView.expGained >= GameCanvasView.expToNext[lv]) {
            GameCanvasView.playerLevel = lv + 1;
            // The level is capped at 22 before applyLevelStats reads its table slot.
            if (GameCanvasView.playerLevel > 22) {
               GameCanvasView.playerLevel = 22;
            }
            game.applyLevelStats(GameCanvasView.playerLevel - 1);
            GameCanvasView.upgradeLabels[4] = String.valueOf(GameCanvasView.playerLevel);
            // Experience restarts from zero after a level-up, so expToNext values act as per-level
            // amounts rather than a running total.
            GameCanvasView.expGained = 0;
         }
         break;
      }

   }

   /**
    * Weights in dropData[5..9] are summed in order, and the roll must fall strictly below a
    * running total. For example, with weights 10 and 20, a roll of 5 gives item 0, 15 gives item 1
    * and 40 gives nothing.
    */
   void rollDrop() {
      int roll = game.randomRange(1, 100);
      if (roll < dropData[5]) {
         giveItem(dropData[0]);
      } else if (roll < dropData[5] + dropData[6]) {
         giveItem(dropData[1]);
      } else if (roll < dropData[5] + dropData[6] + dropData[7]) {
         giveItem(dropData[2]);
      } else if (roll < dropData[5] + dropData[6] + dropData[7] + dropData[8]) {
         giveItem(dropData[3]);
      } else if (roll < dropData[5] + dropData[6] + dropData[7] + dropData[8] + dropData[9]) {
         giveItem(dropData[4]);
      }
   }

   /**
    * Ids map by range: 0 to 15 potions, 16 to 29 swords, 30 to 39 armor and 40 to 45 ornaments,
    * each shifted to a zero-based index. For example, id 33 gives armor 3, and an id outside these
    * ranges adds nothing and leaves the label as it is.
    */
   void giveItem(int item) {
      if (item >= 0 && item < 16) {
         GameCanvasView.upgradeLabels[3] = GameData.potionNames[item];
         game.addDrug(item);
      } else if (item >= 16 && item < 30) {
         game.addSword(item - 16);
         GameCanvasView.upgradeLabels[3] = GameData.swordNames[item - 16];
      } else if (item >= 30 && item < 40) {
         game.addArmor(item - 30);
         GameCanvasView.upgradeLabels[3] = GameData.armorNames[item - 30];
      } else if (item >= 40 && item < 46) {
         game.addOrnament(item - 40);
         GameCanvasView.upgradeLabels[3] = GameData.ornamentNames[item - 40];
      }
   }

   /**
    * Only while idle: if the player's bottom edge is within 4 px of the enemy's bottom edge and
    * the player's x falls in a window beside the enemy on the side it faces, the enemy starts
    * walking.
    */
   void checkAggro() {
      if (state == 0) {
         if (StageController.screenY + StageController.stateHeights[9] > y + frameHeights[0] - 4) {
            if (StageController.screenY + StageController.stateHeights[9] < y + frameHeights[0] + 4) {
               if (facing == 0) {
                  if (x + frameWidths[0] / 2 < StageController.screenX && x + frameWidths[0] + 16 > StageController.screenX) {
                     state = 1;
                  }
               } else if (facing == 1) {
                  if (x + frameWidths[0] / 2 > StageController.screenX + StageController.stateWidths[9] && x + frameWidths[0] - 16 < StageController.screenX + StageController.stateWidths[9]) {
                     state = 1;
                  }
               }
            }
         }
      }
   }

   /**
    * External trigger that forces the melee state on a live enemy, whatever its current state.
    */
   public void startAttack() {
      if (!alive) {
         return;
      }
      attacking = true;
      state = 2;
   }

   /**
    * The 20-pixel icon comes from a 5-column grid, so type 7 uses cell x 40, y 20. HP is then
    * drawn against maxHp at a fixed screen spot.
    */
   void drawStatus() {
      if (hp >= 0) {
         game.drawSprite(188, 28, 20, 20, (type % 5) * 20, (type / 5) * 20, GameState.fightSprites[11], true);
         game.drawNumber(152, 28, hp, maxHp, GameState.numberPage, true);
      }

   }

   /**
    * x moves by the stage scroll delta on each call, so render must run exactly once per frame or
    * the enemy drifts. Rows wider or taller than frame 0 are shifted so their bottom, and when
    * facing 0 their right edge, line up with frame 0.
    */
   public void render() {
      int frameW;
      int frameH;
      if (!alive) {
         return;
      }
      x += StageController.moveDeltaX;
      // Sprites are drawn mirrored when facing 0.
      boolean flip = true;
      if (facing == 1) {
         flip = false;
      }
      frameW = frameWidths[stateAnims[state]];
      frameH = frameHeights[stateAnims[state]];
      int offsetX;
      if (facing == 0) {
         // For example, a 60-pixel attack row with a 40-pixel frame 0 gives offsetX 20 when facing
         // 0, so drawing at x - 20 keeps the right edge at x + 40.
         offsetX = frameWidths[stateAnims[state]] - frameWidths[0];
      } else {
         offsetX = (-frameWidths[stateAnims[state]]) + frameWidths[0];
      }
      int offsetY = frameHeights[stateAnims[state]] - frameHeights[0];
      // Type 6 hides its body once the combo counter reaches 4; only the effect frames drawn below
      // remain.
      if (this.type == 6) {
         if (this.attackStep < 4) {
            game.drawSprite(this.x - offsetX, this.y - offsetY, frameW, frameH, frameW * this.frameIndex[this.stateAnims[this.state]], 0, GameState.enemyFrames[this.stateAnims[this.state]], flip);
         }
      } else {
         game.drawSprite(this.x - offsetX, this.y - offsetY, frameW, frameH, frameW * this.frameIndex[this.stateAnims[this.state]], 0, GameState.enemyFrames[this.stateAnims[this.state]], flip);
      }

      // Type 6 effect phases by counter: 1 to 3 alternate row-6 frames, 4 and 5 step through row
      // 2, and 6 and 7 hold row-2 frame 1 with a row-7 effect beside it.
      if (this.type == 6) {
         if (this.attackStep > 0) {
            if (attackStep < 4) {
               int effectX;
               if (facing == 0) {
                  effectX = this.frameWidths[6] - this.frameWidths[0];
               } else {
                  effectX = (-this.frameWidths[6]) + this.frameWidths[0];
               }
               game.drawSprite(x - effectX, y - offsetY, this.frameWidths[6], this.frameHeights[6], this.frameWidths[6] * (attackStep % 2), 0, GameState.enemyFrames[6], flip);
            } else if (attackStep < 6) {
               int effectX;
               if (facing == 0) {
                  effectX = this.frameWidths[2] - this.frameWidths[0];
               } else {
                  effectX = (-this.frameWidths[2]) + this.frameWidths[0];
               }
               game.drawSprite(x - effectX, y - offsetY, this.frameWidths[2], this.frameHeights[2], this.frameWidths[2] * (attackStep - 4), 0, GameState.enemyFrames[2], flip);
            } else if (attackStep < 8) {
               int effectX;
               if (facing == 0) {
                  effectX = this.frameWidths[2] - this.frameWidths[0];
               } else {
                  effectX = (-this.frameWidths[2]) + this.frameWidths[0];
               }
               game.drawSprite(x - effectX, y - offsetY, this.frameWidths[2], this.frameHeights[2], this.frameWidths[2], 0, GameState.enemyFrames[2], flip);
               if (facing == 0) {
                  game.drawSprite(x - effectX - this.frameWidths[7], y + 15, this.frameWidths[7], this.frameHeights[7], 0, 0, GameState.enemyFrames[7], flip);
               } else {
                  game.drawSprite(x + this.frameWidths[2] + this.frameWidths[7] - effectX, y + 15, this.frameWidths[7], this.frameHeights[7], 0, 0, GameState.enemyFrames[7], flip);
               }
            }
         }
      } else if (this.projectileActive && this.type == 7) {
         // Type 7 shot rises 12 px per step for steps 0 to 2, then switches to its second 15-pixel
         // cell and moves 12 px sideways, away from the mirrored side, and 12 px down per step.
         if (this.effectStep < 3) {
            game.drawSprite(x + 10, y - 15 - this.effectStep * 12, 15, 20, 0, 0, GameState.enemyFrames[5], flip);
         } else {
            game.drawSprite(x + 10 + (this.effectStep - 3) * 12 * (flip ? -1 : 1), y - 15 - 36 + (this.effectStep - 3) * 12, 15, 20, 15, 0, GameState.enemyFrames[5], flip);
         }
      } else if (this.projectileActive && this.type == 8) {
         // Type 8 draws three stacked 12x7 bolts staggered by 5 px, each moving 12 px per
         // effectStep from the enemy's front.
         if (facing == 0) {
            game.drawSprite((x + 5) - (this.effectStep * 12), y + 5, 12, 7, 0, 0, GameState.enemyFrames[5], flip);
            game.drawSprite((x + 10) - (this.effectStep * 12), y + 15, 12, 7, 0, 0, GameState.enemyFrames[5], flip);
            game.drawSprite((x + 15) - (this.effectStep * 12), y + 25, 12, 7, 0, 0, GameState.enemyFrames[5], flip);
         } else if (facing == 1) {
            game.drawSprite((((x + this.frameWidths[0]) - 5) + (this.effectStep * 12)), y + 5, 12, 7, 0, 0, GameState.enemyFrames[5], flip);
            game.drawSprite((((x + this.frameWidths[0]) - 10) + (this.effectStep * 12)), y + 15, 12, 7, 0, 0, GameState.enemyFrames[5], flip);
            game.drawSprite((((x + this.frameWidths[0]) - 15) + (this.effectStep * 12)), y + 25, 12, 7, 0, 0, GameState.enemyFrames[5], flip);
         }
      } else if (type != 9) {
         // Type 10 projectile starts at the front edge of row 3 and travels (attackStep - 1) *
         // speed pixels, cycling through eight row-6 frames.
         if (this.type == 10) {
            int effectX;
            if (facing == 0) {
               effectX = frameWidths[3] - frameWidths[0];
            } else {
               effectX = (-frameWidths[3]) + frameWidths[0];
            }
            if (facing == 0) {
               if (attackStep > 0)
                  game.drawSprite(x - effectX - ((attackStep - 1) * speed), y + 15, frameWidths[6], frameHeights[6], frameWidths[6] * (attackStep % 8), 0,
                          GameState.enemyFrames[6], flip);
            } else {
               if (attackStep > 0)
                  game.drawSprite(x + frameWidths[3] + ((attackStep - 1) * speed), y + 15, frameWidths[6], frameHeights[6], frameWidths[6] * (attackStep % 8), 0,
                          GameState.enemyFrames[6], flip);
            }
         } else if (type == 12) {
            // In state 4, type 12 uses the same rise-then-fall path as type 7, with 30-pixel cells
            // at source x 60 and 210 of row 8.
            if (this.state == 4) {
               if (attackStep < 3) {
                  game.drawSprite(x + 10, y - 15 - attackStep * 12, 30, 30, 60, 0, GameState.enemyFrames[8], flip);
               } else {
                  game.drawSprite(x + 10 + (attackStep - 3) * 12 * (flip ? -1 : 1), y - 15 - 36 + (attackStep - 3) * 12, 30, 30, 210, 0, GameState.enemyFrames[8], flip);
               }
            } else {
               int effectX;
               if (facing == 0) {
                  effectX = frameWidths[3] - frameWidths[0];
               } else {
                  effectX = (-frameWidths[3]) + frameWidths[0];
               }
               if (facing == 0) {
                  if (attackStep > 0) {
                     game.drawSprite(x - effectX - ((attackStep - 1) * speed), y + 15, frameWidths[8], frameHeights[8], 0, 0, GameState.enemyFrames[8], flip);
                     game.drawSprite(x - effectX - ((attackStep - 1) * speed), y + 18, frameWidths[7], frameHeights[7], frameWidths[7] * (attackStep % 3), 0, GameState.enemyFrames[7], flip);
                  }
               } else {
                  if (attackStep > 0) {
                     game.drawSprite(x + frameWidths[3] + ((attackStep - 1) * speed), y + 15, frameWidths[8], frameHeights[8], 0, 0, GameState.enemyFrames[8], flip);
                     game.drawSprite(x + frameWidths[3] + ((attackStep - 1) * speed), y + 18, frameWidths[7], frameHeights[7], frameWidths[7] * ((attackStep < 0 ? 0 : attackStep) % 3), 0, GameState.enemyFrames[7], flip);
                  }
               }
            }
         }
      }

      // A positive number floats up 2 px per tick above the enemy's centre; otherwise the red miss
      // text is drawn near the player's position.
      if (showDamage) {
         if (damageShown > 0) {
            game.drawNumber((x + (frameWidths[0] / 2)) - 6, (y - 5) - (damageTimer * 2), damageShown, maxHp, GameState.numberPage, false);
         } else {
            game.graphics.setColor(255, 0, 0);
            game.graphics.drawString("失误", (StageController.screenX + 15), ((StageController.screenY - 5) - (damageTimer * 2)), 20);
         }
      }
   }

   /**
    * Wrapper that renders only live enemies; render checks alive as well.
    */
   public void draw() {
      if (!alive) {
         return;
      }
      render();
   }

   /**
    * Moves step pixels in the facing direction and reverses once the body passes a 15-pixel margin
    * at either screen edge. The move is not undone, so the enemy can end up slightly past the
    * margin.
    */
   void turnAround(int step) {
      if (facing == 0) {
         x -= step;
         if (x < 15) {
            facing = 1;
         }
      } else {
         x += step;
         if (x + frameWidths[0] > GameCanvasView.screenWidth - 15) {
            facing = 0;
         }
      }
   }

   /**
    * Walking toward the player ends as soon as inRange holds, returning to idle in mode 0 so think
    * times the next choice.
    */
   void chase() {
      if (inRange()) {
         state = 0;
         setMode(0);
         return;
      }
      turnAround(speed);
   }

   /**
    * Walking away ends when the mode-1 timer from attackData[20] runs out.
    */
   void wander() {
      modeTimer--;
      if (modeTimer < 0) {
         state = 0;
         setMode(0);
         return;
      }
      turnAround(speed);
   }

   void move() {
      if (chasing) {
         chase();
      } else {
         wander();
      }
   }

   /**
    * Replaces the flag array so exactly one mode is set, and loads its timer: mode 0 uses
    * attackData[0], 1 uses [20], 2 uses [5], 3 and 4 use [10], and 5 uses [15]. A mode outside 0
    * to 5 throws ArrayIndexOutOfBoundsException.
    */
   void setMode(int mode) {
      modeFlags = new boolean[6];
      modeFlags[mode] = true;
      if (mode == 0) {
         modeTimer = attackData[0];
      } else if (mode == 1) {
         modeTimer = attackData[20];
      } else if (mode == 2) {
         modeTimer = attackData[5];
      } else if (mode == 3) {
         modeTimer = attackData[10];
      } else if (mode == 4) {
         modeTimer = attackData[10];
      } else if (mode == 5) {
         modeTimer = attackData[15];
      }
   }

   /**
    * Compares the player's centre with the enemy's centre. It changes facing only when the current
    * facing differs from the player's side, turning toward the player when chasing and away
    * otherwise. If the enemy already faces the player's side, facing stays as it is even when
    * chase is false.
    */
   void faceTarget(boolean chase) {
      this.chasing = chase;
      if (StageController.screenX + (StageController.stateWidths[0] / 2) > x + (frameWidths[0] / 2)) {
         if (facing != 1) {
            if (chase) {
               facing = 1;
            } else {
               facing = 0;
            }
            return;
         }
      } else if (facing != 0) {
         if (chase) {
            facing = 0;
         } else {
            facing = 1;
         }
         return;
      }
   }

   /**
    * Counts down the mode timer and decides only when it goes negative. First it rolls against
    * attackData[base + 1] to decide whether range matters; then it rolls against cumulative
    * weights. For example, weights 30, 40 and 20 give melee below 30, walking away from 30 to 69,
    * a special from 70 to 89 and idle otherwise.
    */
   void think() {
      int base = 0;
      if (modeFlags[0]) {
         base = 0;
      } else if (modeFlags[2]) {
         base = 5;
      } else if (modeFlags[3] || modeFlags[4]) {
         base = 10;
      } else if (modeFlags[5]) {
         base = 15;
      }
      modeTimer--;
      if (modeTimer < 0) {
         // In the range-checking branch an enemy out of reach always chases; the weighted choice
         // is used only when the player is in range.
         if (game.randomRange(0, 100) < attackData[base + 1]) {
            if (inRange()) {
               int roll = game.randomRange(0, 100);
               if (roll < attackData[base + 2]) {
                  // Melee leaves modeTimer negative; the attack's end resets it through
                  // setMode(2).
                  state = 2;
               } else if (roll < attackData[base + 3] + attackData[base + 2]) {
                  state = 1;
                  faceTarget(false);
                  setMode(1);
               } else if (roll < attackData[base + 4] + attackData[base + 3] + attackData[base + 2] && attackData[base + 4] > 0) {
                  if (type == 12) {
                     state = game.randomRange(3, 4);
                  } else {
                     state = 3;
                  }
                  attackStep = -1;
               } else {
                  state = 0;
                  setMode(0);
               }
            } else {
               state = 1;
               faceTarget(true);
               setMode(1);
            }
         } else {
            int roll = game.randomRange(0, 100);
            if (roll < attackData[base + 2]) {
               state = 2;
            } else if (roll < attackData[base + 3] + attackData[base + 2]) {
               state = 1;
               faceTarget(false);
               setMode(1);
            } else if (roll < attackData[base + 4] + attackData[base + 3] + attackData[base + 2] && attackData[base + 4] > 0) {
               attackStep = -1;
               if (type == 12) {
                  state = game.randomRange(3, 4);
               } else {
                  state = 3;
               }
            } else {
               state = 0;
               setMode(0);
            }
         }
      }
   }


   /**
    * Dead or dying enemies never reach. Otherwise it tests the enemy's reach box, built from
    * attackData[22] and [23], against a 32-pixel strip at the player's right edge, choosing box
    * placement from both the player's and the enemy's facing.
    */
   boolean inRange() {
      boolean hit = false;
      if (!alive) {
         return hit;
      }
      if (state == 6) {
         return hit;
      }
      if (StageController.facingDirection == 0) {
         if (facing == 0) {
            if (x + attackData[22] > StageController.screenX + StageController.stateWidths[9]
               && boxHitTest(x - attackData[23] - 5, y, attackData[22] + attackData[23], frameHeights[state], StageController.screenX + StageController.stateWidths[9] - 32, StageController.screenY, 32, StageController.stateHeights[9])) {
               hit = true;
            }
         } else if (x + frameWidths[state] + attackData[23] + 5 < StageController.screenX + StageController.stateWidths[9] - 32
            && boxHitTest(x + frameWidths[state] + attackData[23] + 5, y, attackData[22] + attackData[23], frameHeights[state], StageController.screenX + StageController.stateWidths[9] - 32, StageController.screenY, 32, StageController.stateHeights[9])) {
            hit = true;
         }
      } else if (facing == 0) {
         if (x + attackData[22] > StageController.screenX + StageController.stateWidths[9] - 32
            && boxHitTest(x + attackData[22] + 5, y, attackData[22] + attackData[23], frameHeights[state], StageController.screenX + StageController.stateWidths[9] - 32, StageController.screenY, 32, StageController.stateHeights[9])) {
            hit = true;
         }
      } else if (x + frameWidths[state] - attackData[23] - 5 < StageController.screenX + StageController.stateWidths[9] - 32
         && boxHitTest(x + frameWidths[state] - attackData[22] - 5, y, attackData[22] + attackData[23], frameHeights[state], StageController.screenX + StageController.stateWidths[9] - 32, StageController.screenY, 32, StageController.stateHeights[9])) {
         hit = true;
      }
      return hit;
   }

   /**
    * Gives up when the player is on a tile with id above 0 or in an action state other than 0, 2,
    * 9 or 10. Otherwise hit chance is hitRate minus player evasion and stat bonus 3. For example,
    * 80 - 20 - 5 = 55, so a roll above 55 misses; a negative chance still hits on rolls up to 5.
    */
   void tryAttack() {
      if (!alive) {
         return;
      }
      if (state == 6) {
         return;
      }
      if (StageController.lastTileId > 0) {
         return;
      }
      if (StageController.actionState != 0 && StageController.actionState != 2 && StageController.actionState != 9 && StageController.actionState != 10) {
         return;
      }
      int chance = hitRate - GameCanvasView.evasionBase - game.getStatBonus(3);
      if (chance >= 0) {
         if (game.randomRange(0, 100) > chance) {
            return;
         }
      } else if (game.randomRange(0, 100) > 5) {
         return;
      }
      // After the roll, the reach span from attackData[22] and [23] on the facing side must
      // overlap the player's span for damage to land.
      if (facing == 0) {
         if (rangesOverlap(x - attackData[22], attackData[22] + attackData[23], StageController.screenX, StageController.stateWidths[9])) {
            hitPlayer();
            return;
         }
      } else if (facing == 1 && rangesOverlap(((x + frameWidths[state]) - attackData[23]), attackData[22] + attackData[23], StageController.screenX, StageController.stateWidths[9])) {
         hitPlayer();
      }
   }

   /**
    * Damage is attack minus base defense and the equipped armor's defense. An active guard effect,
    * attackActive[5], cuts it to two thirds with integer division, so 10 becomes 6. The player's
    * action state is then set to 1.
    */
   void hitPlayer() {
      GameCanvasView.showMessage = true;
      int damage = attack - GameCanvasView.defenseBase - (GameCanvasView.equipSlots[1] >= 0 ? GameData.armorDefense[GameCanvasView.equipSlots[1]] : 0);
      if (StageController.attackActive[5]) {
         damage = (damage * 2) / 3;
      }
      GameCanvasView.showMessage = true;
      GameCanvasView.messageValue = damage;
      // HP never rises from a negative result, but messageValue keeps the raw value, which may be
      // negative.
      GameCanvasView.hp -= damage > 0 ? damage : 0;
      StageController.actionState = 1;
   }

   /**
    * Called with the player's attack box; a box overlapping the current animation frame's box
    * passes the power to takeDamage.
    */
   void checkHit(int hitX, int hitY, int hitW, int hitH, int damage, int heroFacing) {
      if (!alive) {
         return;
      }
      if (state == 6) {
         return;
      }
      // Facings 0 and 1 run the same test. Any other value is ignored, and dying enemies cannot
      // be hit.
      if (heroFacing == 0) {
         if (boxHitTest(hitX, hitY, hitW, hitH, x, y, frameWidths[stateAnims[state]], frameHeights[stateAnims[state]])) {
            takeDamage(damage);
            return;
         }
      } else if (heroFacing == 1 && boxHitTest(hitX, hitY, hitW, hitH, x, y, frameWidths[stateAnims[state]], frameHeights[stateAnims[state]])) {
         takeDamage(damage);
         return;
      }
   }

   /**
    * The player's hit chance is their level's base hit plus the sword bonus minus this enemy's
    * evasion, lowered further by attackData[21] while the enemy walks away. On a hit, power gains
    * stat bonus 2, and attackActive[2] raises it by half, so 11 becomes 16. A miss leaves damage
    * 0, so damageShown is -defense and no hurt state follows unless defense is negative.
    */
   void takeDamage(int power) {
      int bonus = GameCanvasView.equipSlots[0] >= 0 ? GameData.swordHit[GameCanvasView.equipSlots[0]] : 0;
      if (state == 1 && !chasing) {
         bonus -= attackData[21];
      }
      boolean hit = game.randomRange(0, 100) < GameCanvasView.baseHit[GameCanvasView.playerLevel - 1] + bonus - evasion;
      int damage = 0;
      if (hit) {
         damage = power + game.getStatBonus(2);
         if (StageController.attackActive[2]) {
            damage = (damage * 3) / 2;
         }
      }
      damageShown = damage - defense;
      showDamage = true;
      if (damageShown > 0) {
         // Type 6 loses no HP unless eventSeen[46] is set, yet it still enters the hurt state.
         if (GameCanvasView.eventSeen[46] || type != 6) {
            hp -= damageShown;
         }
         if (hp <= 0) {
            state = 6;
         } else {
            state = 5;
            hurtTimer = 0;
         }
      }
   }

   /**
    * Same box test as checkHit, but it only records contact in touched and does not skip dying
    * enemies.
    */
   void checkContact(int hitX, int hitY, int hitW, int hitH, int heroFacing) {
      if (!alive) {
         return;
      }
      if (heroFacing == 0) {
         if (this.boxHitTest(hitX, hitY, hitW, hitH, x, y, this.frameWidths[this.stateAnims[state]], this.frameHeights[this.stateAnims[state]])) {
            touched = true;
            return;
         }
      } else if (heroFacing == 1 && this.boxHitTest(hitX, hitY, hitW, hitH, x, y, this.frameWidths[this.stateAnims[state]], this.frameHeights[this.stateAnims[state]])) {
         touched = true;
         return;
      }
   }

   /**
    * Tests the given span against a body span of width frameWidths[state] - attackData[22]. When
    * facing 0 that span starts attackData[22] px in from x; when facing 1 it starts at x.
    */
   boolean inAttackRange(int pos, int width) {
      boolean inside = false;
      if (facing == 0) {
         if (rangesOverlap(pos, width, x + attackData[22], frameWidths[state] - attackData[22])) {
            inside = true;
         }
      } else {
         if (rangesOverlap(pos, width, x, frameWidths[state] - attackData[22])) {
            inside = true;
         }
      }
      return inside;
   }
}
