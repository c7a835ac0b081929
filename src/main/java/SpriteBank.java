/**
 * Holds fifteen global Sprite slots, each null until some code assigns it; as static fields, every
 * sheet is shared by all users of the class and stays reachable until its field is cleared.
 */
public class SpriteBank {
	public static Sprite tileSheet = null;
	public static Sprite monsterSheet = null;
	public static Sprite itemSheet = null;
	public static Sprite npcSheet = null;
	public static Sprite effectSheet = null;
	public static Sprite uiSheet = null;
	public static Sprite fontSheet = null;
	public static Sprite cursorSheet = null;
	public static Sprite menuSheet = null;
	public static Sprite skillSheet = null;
	public static Sprite shadowSheet = null;
	public static Sprite stageSheet = null;
	public static Sprite bulletSheet = null;
	public static Sprite portraitSheet = null;
	public static Sprite iconSheet = null;
}
