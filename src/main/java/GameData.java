/**
 * Holds the game's static text and stat tables plus the one instance routine that applies a
 * consumable to the player. Each get*Texts method maps a kind number through an if chain to one
 * text array and returns null for any kind outside its chain, so callers use the same number to
 * index the parallel name, price and stat arrays and to fetch descriptions. Quest progress in
 * activeQuests and book reads in booksRead are mutable static state shared by every instance, and
 * resetCounters clears both. useItem reads and writes fields of the GameCanvasView passed to the
 * constructor, so an instance needs a non-null game before that call.
 */
public class GameData {
    /**
     * Only useItem dereferences this reference; none of the static lookups touch it.
     */
    GameCanvasView game;

    /**
     * Mutable static array that starts as a single zero; resetCounters assigns a fresh one-element
     * array rather than clearing this one.
     */
    public static int[] activeQuests = {0};

    /**
     * Four titles, matching the kinds 0 to 3 that getQuestTexts accepts.
     */
    public static final String[] questTitles = {"营地的试练","强盗的搜索","回禀线索","匪乱的平息"};
    /**
     * Each text array holds the display lines of one description; trailing padding spaces on some
     * lines are part of the stored value.
     */
    public static final String[] questTextsCampTrial = {"装备上刚拿的武器","将东面的木桩砍倒","4个后回见督尉   "};
    public static final String[] questTextsBanditSearch = {"营外附近有伙强盗，","找到他们，从他们身","上获取线索        "};
    public static final String[] questTextsReportClue = {"从强盗身上搜到张","地图，火速向督尉","汇报"};
    public static final String[] questTextsQuellBandits = {"深入营外东南方向","的强盗窝，消灭其","首脑"};
    /**
     * Nine titles, matching the kinds 0 to 8 that getEventTexts maps.
     */
    public static final String[] eventTitles = {"酒肉朋友","勇气的赌博","街头的寻访","调查黄巾军","线索的搜集","高人的寻访","人质的解救","平乱黄巾军","投奔曹操"};
    public static final String[] eventTextsDrinkingFriend = {"为东屋的李放打些","狗肉下酒        "};
    public static final String[] eventTextsBraveBet = {"和西屋的张扬打赌","见到黄巾军首领就","算胜利"};
    public static final String[] eventTextsStreetVisit = {"刚到新的地方，上","街和左邻右舍打个","招呼"};
    public static final String[] eventTextsInvestigate = {"在黄巾军身上查找","到线索后回来和县","令再酌商议"};
    public static final String[] eventTextsClueGathering = {"顺着得到的信件","的线索逐渐寻访","出黄巾军的所在"};
    public static final String[] eventTextsMasterSearch = {"找到城外西南高地","森林中隐藏的高人","才能打败黄首"};
    public static final String[] eventTextsHostageRescue = {"在黄巾军的巢穴中","困着孟五维的哥哥","杀死首领才能救他"};
    public static final String[] eventTextsQuellRebels = {"在城外的东南黄巾","军的巢穴中找到黄","巾军首领并消灭他"};
    public static final String[] eventTextsJoinCaoCao = {"与城外西南高地森","林深处的郭嘉同投","曹操"};

    /**
     * Nine titles; getMissionTexts also takes kinds 0 to 8 but chooses its arrays through its own
     * if chain, so pair a title with a text by reading that chain.
     */
    public static final String[] missionTitles = {"千年树根","蝙蝠眼入药","狼心祭天","寻找郭嘉","搭救郭嘉","火速禀军情","离间计送信","擒贼先擒王","大功告成"};
    /**
     * Some mission texts end with an empty string, so every mission description has exactly three
     * lines even when only two carry text.
     */
    public static final String[] missionTextsBatEye = {"找寻蝙蝠眼给吕茂","做出上好的药膏",""};
    public static final String[] missionTextsTreeRoot = {"为李伍在树妖身上","找寻千年树根治病",""};
    public static final String[] missionTextsWolfHeart = {"在城的西面打到狼","心交于丞相用于祭","天"};
    public static final String[] missionTextsFindGuoJia = {"去百姓的家里四处","打探名士郭嘉的下","落"};
    public static final String[] missionTextsRescueGuoJia = {"从百姓口中得知郭","嘉被困于北城外山","上,前去搭救"};
    public static final String[] missionTextsUrgentReport = {"得知西凉军入侵，","携郭嘉的解围锦囊","速禀丞相"};
    public static final String[] missionTextsSowDiscord = {"送信离间西凉大军","先讽马腾再激黄荃","" };
    public static final String[] missionTextsCaptureLeader = {"误杀黄荃后只能刺","杀马腾从而退敌西","凉军"};
    public static final String[] missionTextsVictory = {"勇退西凉军后，向","丞相报捷",""};

    /**
     * Skill descriptions run from three to six lines, so size any drawing by the returned array's
     * length.
     */
    public static final String[] skillTextCharge = {"劲气撞击：利用","你强壮的身体去","撞击敌人，使其","受到重击的同时","还会被击退。"};
    public static final String[] skillTextWindThrust = {"流风突：瞬间向","敌人快速击出三","剑，敌人无法闪","避。"};
    public static final String[] skillTextBloodRite = {"血祭：激发自身","野兽般嗜血的本","性，不顾一切攻","击敌人，对敌人","造成更大伤害。"};
    public static final String[] skillTextTornado = {"龙卷斩：如旋风","般杀入敌人中，","造成巨大伤害。"};
    public static final String[] skillTextLightning = {"骤电千袭：快速","挥动手中的利器","攻击敌人，风驰","电掣般的速度带","起的漩涡对敌人","造成伤害。"};
    public static final String[] skillTextShield = {"玄武盾：受到神","秘力量的作用产","生的护盾坚韧无","比。"};

    /**
     * skillNames and skillCosts share the index 0 to 5 that getSkillTexts uses; for example index
     * 4 costs 50, the highest cost in the table.
     */
    public static final String[] skillNames = {"劲气撞击","流风突  ","血祭    ","龙卷斩  ","骤电千袭","玄武盾  "};
    public static final int[] skillCosts = {5,10,20,40,50,30};

    /**
     * armorNames, armorPrices, armorDefense and armorHpBonus share the index used by getArmorTexts,
     * 0 to 9.
     */
    public static final String[] armorNames = {"玄木甲","御角甲","白铁甲","破光铠","玄铁甲","明光铠","赤龙甲","烈焰铠","混天铠","麒麟铠"};
    public static final int[] armorPrices = {50,60,100,80,200,300,400,0,500,800};
    /**
     * Defense rises strictly with index, from 1 at index 0 to 20 at index 9, while prices do not;
     * armorHpBonus is zero at five of the ten indexes.
     */
    public static final int[] armorDefense =  {1,2,4,6,8,11,14,16,18,20};
    public static final int[] armorHpBonus =   {0,0,20,0,0,100,0,100,120,200};


    /**
     * swordNames, swordPrices, swordAttack and swordHit hold 14 entries each and share the index
     * used by getSwordTexts, 0 to 13.
     */
    public static final String[] swordNames = {"铁剑  ","青铜剑","龙吟剑","缅钢剑","青锋剑","倚天剑","青钢剑","巨剑  ","扎马剑","玄铁剑","蛮武剑","大秦剑","龙泉剑","湛卢剑"};
    /**
     * Price 0 sits at indexes 6 and 13; indexes 7 to 13 repeat the price pattern of indexes 0 to
     * 6.
     */
    public static final int[] swordPrices = {40,80,150,300,600,800,0,40,80,150,300,600,800,0};
    public static final int[] swordAttack = {1,3,5,8,11,14,18,3,5,8,11,15,20,25};
    /**
     * swordHit is zero at every index from 7 to 13, so those swords carry a nonzero value only in
     * swordAttack.
     */
    public static final int[] swordHit = {5,10,10,20,30,30,40,0,0,0,0,0,0,0};

    /**
     * Every sword description has two lines, fetched by getSwordTexts with indexes 0 to 13.
     */
    public static final String[] swordTextIron = {"没淬火的剑，质地","很软"};
    public static final String[] swordTextBronze = {"铜和烯铸的剑，威","力大，使用灵便。"};
    public static final String[] swordTextDragonRoar = {"因挥动起来犹如龙","吟之声而得名"};
    public static final String[] swordTextSteel = {"做工考究的缅钢剑","军中常见的兵器。"};
    public static final String[] swordTextQingfeng = {"剑刃更锋利，并且","泛着青色，"};
    public static final String[] swordTextYitian = {"曹操所有的名剑，","锋利无比"};
    public static final String[] swordTextQinggang = {"削铁如泥，锋利异","常之宝剑"};
    public static final String[] swordTextGreat = {"城中铁匠打造的巨","剑，剑身狭长"};
    public static final String[] swordTextZhama = {"城里的工匠精心打","造的双手巨剑"};
    public static final String[] swordTextDarkIron = {"能工巧匠以玄铁精","心打造的巨剑"};
    public static final String[] swordTextManwu = {"粗壮的宽刃剑，南","蛮人爱用的武器"};
    public static final String[] swordTextDaqin = {"仿照罗马帝国的武","器制造的大型刃剑"};
    public static final String[] swordTextLongquan = {"程普在赤壁之战时","使用的利剑，后被"};
    public static final String[] swordTextZhanlu = {"剑身乌黑，乃名匠","欧冶子所铸"};

    /**
     * Every armor description has two lines, fetched by getArmorTexts with indexes 0 to 9.
     */
    public static final String[] armorTextXuanmu = {"玄木甲多为训练中","士卒所用"};
    public static final String[] armorTextYujiao = {"御角甲用犀牛皮所","制，故十分强韧。"};
    public static final String[] armorTextWhiteIron = {"白铁甲是以铁片制","成鱼鳞再经联缀"};
    public static final String[] armorTextPoguang = {"破光铠多为高级卒","士所穿戴。      "};
    public static final String[] armorTextDarkIron = {"虹月玄铁甲以精炼","黑铁所制坚固无比"};
    public static final String[] armorTextMingguang = {"明光铠的命名与胸","前的光亮圆护有关"};
    public static final String[] armorTextRedDragon = {"赤龙鳞甲具有高贵","的气质"};
    public static final String[] armorTextFlame = {"烈焰之铠具有完美","的防御力"};
    public static final String[] armorTextHuntian = {"混天战铠绣有金丝","而被众多武将爱戴"};
    public static final String[] armorTextQilin = {"麒麟圣铠的外型像","凶猛神兽煞气十足"};

    /**
     * Item ids 0 to 11 map through getDrugTexts to these two-line texts in groups of four: HP
     * restores, MP restores, then combined restores and boosts.
     */
    public static final String[] healTextSmall = {"可以小幅度恢复生","命力。          "};
    public static final String[] healTextLight = {"可以较小幅度恢复","生命力。        "};
    public static final String[] healTextMedium = {"可以中幅度恢复生","命力。          "};
    public static final String[] healTextLarge = {"可以较大幅度恢复","生命力。        "};

    public static final String[] skillHealTextSmall = {"可以小幅度恢复特","技值。          "};
    public static final String[] skillHealTextLarge = {"可以较大幅度恢复","特技值。        "};
    public static final String[] skillHealTextMajor = {"可以大幅度恢复特","技值。          "};
    public static final String[] skillHealTextElixir = {"可以大幅度恢复特","技值。          "};

    public static final String[] attackBoostTextSmall = {"特技回复，少量增","加攻击力。      "};
    public static final String[] defenseBoostTextSmall = {"生命回复，少量增","加防御力。      "};
    public static final String[] attackBoostTextLarge = {"特技回复，大量增","加攻击力。      "};
    public static final String[] defenseBoostTextLarge = {"生命回复，大量增","加防御力。      "};

    /**
     * Book texts for ids 12 to 15 are a single line each.
     */
    public static final String[] permAttackText = {"永久增加攻击5点"};
    public static final String[] permDefenseText = {"永久增加防御4点"};
    public static final String[] permHpText = {"永久增加HP2点"};
    public static final String[] permMpText = {"永久增加MP2点"};


    public static int[] bookPoints = {5,4,2,2};
    /**
     * useItem counts each use of book ids 12 to 15 here in that order; bookPoints has the same
     * four-entry length.
     */
    public static int[] booksRead = {0,0,0,0};

    /**
     * The item tables potionNames, potionPrices, hpRestore, mpRestore, attackBoost and defenseBoost
     * are parallel and indexed by item id 0 to 15. getDrugTexts uses the same index. Ids 12 to
     * 15 restore nothing and are handled by useItem through booksRead.
     */
    public static final String[] potionNames = {"甘草丸 ","强心丸 ","再造丸 ","续命膏 ","静气丸 ","平气散 ","回春散 ","安神丹 ","熊掌羹 ","鱼翅汤 ","桂花酒 ","烤羊腿 ","攻之天书","防之天书","生命之书","技能之书"};
    /**
     * The four books at ids 12 to 15 cost 1500 each, the highest prices in the table.
     */
    public static final int[] potionPrices = {15,30,55,100,20,40,70,120,70,70,200,200,1500,1500,1500,1500};
    /**
     * Ids 8 to 11 each restore one value and raise another: id 10 restores 100 MP and adds 8
     * attack, id 9 restores 50 HP and adds 4 defense, id 11 restores 60 HP and adds 10 defense.
     */
    public static final int[] hpRestore = {20,50,100,180,0,0,0,0,0,50,0,60,0,0,0,0};
    public static final int[] mpRestore = {0,0,0,0,20,50,100,180,80,0,100,0,0,0,0,0};
    public static final int[] attackBoost = {0,0,0,0,0,0,0,0,3,0,8,0,0,0,0,0};
    public static final int[] defenseBoost = {0,0,0,0,0,0,0,0,0,4,0,10,0,0,0,0};


    /**
     * getCharmTexts maps kinds 0 to 5 to these six two-line texts.
     */
    public static final String[] charmTextMaxHp = {"提升佩戴者的生命","值上限。        "};
    public static final String[] charmTextMaxMp = {"提升佩戴者的技能","值上限。        "};
    public static final String[] charmTextAttack = {"提升佩戴者的物理","攻击力。        "};
    public static final String[] charmTextEvasion = {"提升佩戴者的回避","效果。          "};

    public static final String[] charmTextExp = {"能够在杀死怪物后","获得额外的经验。"};
    public static final String[] charmTextGold = {"能够在杀死怪物后","获得额外的金钱。"};

    /**
     * Keeps the view so useItem can read inventory and stats from it; the static tables and
     * lookups do not depend on it.
     */
    public GameData(GameCanvasView game) {
        this.game = game;
    }

    /**
     * Returns the shared array itself, so changing an element of the result changes the table for
     * every caller; any kind other than 0 to 3, including negatives, gives null.
     */
    public static String[] getQuestTexts(int kind) {
        String texts[] = null;
        if (kind == 0) {
            texts = questTextsCampTrial;
        } else if (kind == 1) {
            texts = questTextsBanditSearch;
        } else if (kind == 2) {
            texts = questTextsReportClue;
        }else if (kind == 3) {
            texts = questTextsQuellBandits;
        }
        return texts;
    }

    /**
     * Maps kinds 0 to 8 through the if chain; any other value falls through every branch and
     * returns null.
     */
    public static String[] getEventTexts(int kind) {
        String texts[] = null;
        if (kind == 0) {
            texts = eventTextsDrinkingFriend;
        } else if (kind == 1) {
            texts = eventTextsBraveBet;
        } else if (kind == 2) {
            texts = eventTextsStreetVisit;
        }else if (kind == 3) {
            texts = eventTextsInvestigate;
        }else if (kind == 4) {
            texts = eventTextsClueGathering;
        }else if (kind == 5) {
            texts = eventTextsMasterSearch;
        }else if (kind == 6) {
            texts = eventTextsHostageRescue;
        }else if (kind == 7) {
            texts = eventTextsQuellRebels;
        }else if (kind == 8) {
            texts = eventTextsJoinCaoCao;
        }
        return texts;
    }

    /**
     * Maps kinds 0 to 8 to three-line mission texts; values outside that range return null, so
     * check before reading lines.
     */
    public static String[] getMissionTexts(int kind) {
        String texts[] = null;
        if (kind == 0) {
            texts = missionTextsBatEye;
        } else if (kind == 1) {
            texts = missionTextsTreeRoot;
        } else if (kind == 2) {
            texts = missionTextsWolfHeart;
        }else if (kind == 3) {
            texts = missionTextsFindGuoJia;
        }else if (kind == 4) {
            texts = missionTextsRescueGuoJia;
        }else if (kind == 5) {
            texts = missionTextsUrgentReport;
        }else if (kind == 6) {
            texts = missionTextsSowDiscord;
        }else if (kind == 7) {
            texts = missionTextsCaptureLeader;
        }else if (kind == 8) {
            texts = missionTextsVictory;
        }
        return texts;
    }

    /**
     * Returns null for kinds outside 0 to 5, the same range that skillNames and skillCosts cover.
     */
    public static String[] getSkillTexts(int kind) {
        String texts[] = null;
        if (kind == 0) {
            texts = skillTextCharge;
        } else if (kind == 1) {
            texts = skillTextWindThrust;
        } else if (kind == 2) {
            texts = skillTextBloodRite;
        }else if (kind == 3) {
            texts = skillTextTornado;
        }else if (kind == 4) {
            texts = skillTextLightning;
        }else if (kind == 5) {
            texts = skillTextShield;
        }
        return texts;
    }

    /**
     * Covers all 14 sword indexes; kind 14 or above returns null rather than throwing.
     */
    public static String[] getSwordTexts(int kind) {
        String texts[] = null;
        if (kind == 0) {
            texts = swordTextIron;
        } else if (kind == 1) {
            texts = swordTextBronze;
        } else if (kind == 2) {
            texts = swordTextDragonRoar;
        }else if (kind == 3) {
            texts = swordTextSteel;
        }else if (kind == 4) {
            texts = swordTextQingfeng;
        }else if (kind == 5) {
            texts = swordTextYitian;
        }else if (kind == 6) {
            texts = swordTextQinggang;
        }else if (kind == 7) {
            texts = swordTextGreat;
        }else if (kind == 8) {
            texts = swordTextZhama;
        }else if (kind == 9) {
            texts = swordTextDarkIron;
        }else if (kind == 10) {
            texts = swordTextManwu;
        }else if (kind == 11) {
            texts = swordTextDaqin;
        }else if (kind == 12) {
            texts = swordTextLongquan;
        }else if (kind == 13) {
            texts = swordTextZhanlu;
        }
        return texts;
    }
    /**
     * Same lookup pattern as getSwordTexts, for armor kinds 0 to 9.
     */
    public static String[] getArmorTexts(int kind) {
        String texts[] = null;
        if (kind == 0) {
            texts = armorTextXuanmu;
        } else if (kind == 1) {
            texts = armorTextYujiao;
        }else if (kind == 2) {
            texts = armorTextWhiteIron;
        }else if (kind == 3) {
            texts = armorTextPoguang;
        }else if (kind == 4) {
            texts = armorTextDarkIron;
        }else if (kind == 5) {
            texts = armorTextMingguang;
        }else if (kind == 6) {
            texts = armorTextRedDragon;
        }else if (kind == 7) {
            texts = armorTextFlame;
        }else if (kind == 8) {
            texts = armorTextHuntian;
        }else if (kind == 9) {
            texts = armorTextQilin;
        }
        return texts;

    }

    /**
     * booksRead is zeroed in place, so existing references to it see the reset.
     * activeQuests gets a new array, so a caller still holding the old one keeps the old value.
     * The loop bound 4 matches the length of booksRead.
     */
    static void resetCounters() {
        for (int index=0;index<4;index++) {
            booksRead[index] = 0;
        }
        activeQuests = new int[1];
        activeQuests[0] = 0;
    }

    /**
     * Kinds 12 to 15 return the one-line book texts, so the result has length 1 there and length 2
     * for kinds 0 to 11.
     */
    public static String[] getDrugTexts(int kind) {
        String texts[] = null;
        if (kind == 0) {
            texts = healTextSmall;
        } else if (kind == 1) {
            texts = healTextLight;
        }else if (kind == 2) {
            texts = healTextMedium;
        }else if (kind == 3) {
            texts = healTextLarge;
        }else if (kind == 4) {
            texts = skillHealTextSmall;
        }else if (kind == 5) {
            texts = skillHealTextLarge;
        }else if (kind == 6) {
            texts = skillHealTextMajor;
        }else if (kind == 7) {
            texts = skillHealTextElixir;
        }else if (kind == 8) {
            texts = attackBoostTextSmall;
        }else if (kind == 9) {
            texts = defenseBoostTextSmall;
        }else if (kind == 10) {
            texts = attackBoostTextLarge;
        }else if (kind == 11) {
            texts = defenseBoostTextLarge;
        }else if (kind == 12) {
            texts = permAttackText;
        }else if (kind == 13) {
            texts = permDefenseText;
        }else if (kind == 14) {
            texts = permHpText;
        }else if (kind == 15) {
            texts = permMpText;
        }
        return texts;
    }

    /**
     * Consumes one unit from inventory position slot. Books bump a read counter, other items add
     * their restore and boost columns with caps taken from the current level, then the count drops
     * and an emptied slot is removed. slot indexes drugIds, drugCounts and drugBindings alike, so
     * those arrays must stay the same length.
     */
    void useItem(int slot) {
        int itemId = game.drugIds[slot];
        // Ids above 11 are the books, which skip every HP, MP and stat change in the else branch.
        if (itemId > 11) {
            // Prints a label and the id to standard output each time a book is used.
            System.out.println("index");
            System.out.println(itemId);
            // Maps item id 12 to 15 onto booksRead 0 to 3; for example, id 13 raises
            // booksRead[1].
            booksRead[itemId-12]++;
        }else{
            // HP is added first and then capped, so any overflow is clipped; for example hp 90
            // with a cap of 100 plus item 1 (+50) becomes 140 and then 100.
            game.hp += hpRestore[itemId];
            // The cap is the level's table entry plus getStatBonus(0); playerLevel is one-based,
            // so level 1 reads maxHpTable[0].
            if (game.hp > game.maxHpTable[game.playerLevel - 1]+game.getStatBonus(0)) {
                game.hp = game.maxHpTable[game.playerLevel - 1]+game.getStatBonus(0);
            }
            // MP follows the same add-then-cap rule, using maxMpTable and getStatBonus(1).
            game.mp += mpRestore[itemId];
            if (game.mp > game.maxMpTable[game.playerLevel - 1]+game.getStatBonus(1)) {
                game.mp = game.maxMpTable[game.playerLevel - 1]+game.getStatBonus(1);
            }
            // The attackBoost column is added to attackBase, and the cap is baseAttack with
            // no equipment bonus.
            game.attackBase += attackBoost[itemId];
            if (game.attackBase > game.baseAttack[game.playerLevel - 1]) {
                game.attackBase = game.baseAttack[game.playerLevel - 1];
            }
            // The defenseBoost column is capped by baseDefense alone, again with no equipment
            // bonus.
            game.defenseBase += defenseBoost[itemId];
            if (game.defenseBase > game.baseDefense[game.playerLevel - 1]) {
                game.defenseBase = game.baseDefense[game.playerLevel - 1];
            }

        }
        // The count drops for books and other items alike, after the effect is applied.
        game.drugCounts[slot]--;
        // The test is <= 0, so a count that was already zero or negative also clears the slot.
        if (game.drugCounts[slot] <= 0) {
            // All three arrays are replaced together with removeAt results so they stay aligned by
            // slot; replacing only one would pair ids with the wrong counts or bindings.
            game.drugCounts = game.removeAt(game.drugCounts, slot);
            game.drugIds = game.removeAt(game.drugIds, slot);
            game.drugBindings = game.removeAt(game.drugBindings, slot);
        }
    }

    /**
     * Kinds 0 to 5 return charm texts; other values return null.
     */
    public static String[] getCharmTexts(int kind) {
        String texts[] = null;
        if (kind == 0) {
            texts = charmTextMaxHp;
        } else if (kind == 1) {
            texts = charmTextMaxMp;
        }else if (kind == 2) {
            texts = charmTextAttack;
        }else if (kind == 3) {
            texts = charmTextEvasion;
        }else if (kind == 4) {
            texts = charmTextExp;
        }else if (kind == 5) {
            texts = charmTextGold;
        }
        return texts;
    }

    /**
     * ornamentValues and ornamentNames each have six entries paired by index, the same count of
     * kinds that getCharmTexts accepts.
     */
    public static final int[] ornamentValues = {50,30,10,10,10,10};
    public static final String[] ornamentNames = {"室宿符","星宿符","奎宿符","心宿符","尾宿印","室宿印"};

}
