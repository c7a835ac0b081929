/*
 * Keeps the game's progress as one text string in a MIDP record store and turns it back into game
 * state. buildSettings reads static fields of GameCanvasView, GameState, StageController and
 * GameData into a '#'-separated string, with each array as a '*'-terminated list. saveString
 * writes that string as the single record of a named store, and loadString reads it back.
 * applySettings cuts the string with split and assigns each field by its position, so the builder
 * and the parser must list fields in the same order. The static store field is shared by all the
 * methods, and each method that opens it closes it again before returning.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class SaveManager
{
	/**
	 * Holds the last store opened by saveString or loadString and is closed through closeStore; it
	 * stays null until the first open.
	 */
	private static RecordStore store = null;

	public SaveManager()
	{
	}
	
	/**
	 * Closes the shared store first, since MIDP refuses to delete a record store that is still
	 * open; a missing store or any other failure is ignored, so the caller gets no signal.
	 */
	public static void deleteStore(String storeName)
	{
		try
		{
			closeStore();
			RecordStore.deleteRecordStore(storeName);
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Each store holds one record. The first save adds it and later saves overwrite it. Record IDs
	 * start at 1, so with one record getNumRecords() is 1, the ID loadString reads. Returns false
	 * when the store cannot be opened or written.
	 */
	public static boolean saveString(String recordName, String text)
	{
		boolean saved = true;
		try
		{
			// Passing true creates the store if it does not exist yet, so a first save to a new
			// name still succeeds.
			SaveManager.store = RecordStore.openRecordStore(recordName, true);
			byte[] outBuffer;
			// getBytes uses the platform's default encoding, the same one loadString uses to
			// rebuild the String, so the two match on one device.
			outBuffer = text.getBytes();
			
			if(SaveManager.store.getNumRecords() < 1)
			{
				
				SaveManager.store.addRecord(outBuffer, 0, outBuffer.length);
			}
			else
			{
				int id = SaveManager.store.getNumRecords();
				SaveManager.store.setRecord(id, outBuffer, 0,
				outBuffer.length);
			} 
		}
		catch(Exception e)
		{
			System.out.println("saveString failed");
			saved = false;
		}
		// Runs after the try and catch, so the store is closed whether the write succeeded or not.
		closeStore();
		return saved;
	}
	
	/**
	 * Any exception, such as a null store before the first open or a store already closed, is
	 * swallowed, which lets every method call this unconditionally.
	 */
	public static void closeStore()
	{
		try{
			SaveManager.store.closeRecordStore();
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Cuts the trimmed input at each occurrence of separator and always returns at least one
	 * element, the text after the last separator, which is empty when the input ends in a
	 * separator. Example: "3*5*" gives ["3", "5", ""], and an empty input gives [""]. A null input
	 * returns null.
	 */
	public static String[] split(String original, String separator)
	{
		if(original==null)
			return null;
		
	    Vector nodes = new Vector();
	 
	    // Leading and trailing whitespace is removed, so every index below refers to the trimmed
	    // text.
	    String trimmed=original.trim();
	    int index = trimmed.indexOf(separator);
	    int lastpos=0;
	    while(index!=-1)
	    {
	        nodes.addElement(trimmed.substring(lastpos, index));
	        // lastpos moves one character past the match, so the separator is treated as one
	        // character long; both callers in this class pass a single character.
	        lastpos=index+1;
	        index = trimmed.indexOf(separator,lastpos);
	    }
	    
	    // Added unconditionally, so a trailing separator yields a final empty element; the list
	    // loops in applySettings stop at length - 1 to skip it.
	    nodes.addElement(trimmed.substring(lastpos,trimmed.length()));
	 
	    String[] result = new String[ nodes.size() ];
	    
	    if ( result.length > 0 )
	    {
	    	nodes.copyInto(result);
	    }
	    return result;
	}
	
	/**
	 * Returns the text of record 1, the string "0" when the store exists but holds no record, or
	 * null when opening or reading throws. Opening with true creates an empty store, so the first
	 * load of a new name yields "0".
	 */
	public static String loadString(String recordName)
	{
		String totalString = null;
		String data = "0";
		try 
		{
			SaveManager.store = RecordStore.openRecordStore(recordName, true);
		
			
			if(SaveManager.store.getNumRecords() < 1)
			{
				data = "0";
			}
			else
			{
				byte[] inBuffer = SaveManager.store.getRecord(1);
				data = new String(inBuffer, 0, inBuffer.length);
			}  
			// totalString is set only here, after the open and read succeed, so a failure anywhere
			// in the try leaves it null.
			totalString = data;
		}
		 catch(Exception e)
	       {
	       }
	       // Closes the store on the success and failure paths alike.
	       closeStore();
		return totalString;
	}
	/**
	 * Restores the game from a string made by buildSettings: fields 0 to 21 are plain integers, 22
	 * to 38 are '*'-terminated lists or '@' for null, 39 is the door flag, and the fields from 40
	 * on depend on the chapter. Non-numeric text makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here, and fields assigned before that point keep
	 * their new values.
	 */
	static void applySettings(String settings)
	{
		String arr[]=SaveManager.split(settings, "#");
		
		// With five or fewer fields, for example the "0" that loadString returns for an empty
		// store, nothing is assigned and the game state stays as it was.
		if(arr.length>5)
		{
		GameCanvasView.chapter = Integer.parseInt(arr[0]);
		GameCanvasView.mapIndex = Integer.parseInt(arr[1]);
		GameCanvasView.previousMap = Integer.parseInt(arr[2]);
		
		GameCanvasView.hp = Integer.parseInt(arr[3]);
		GameCanvasView.mp = Integer.parseInt(arr[4]);
		GameCanvasView.attackBase = Integer.parseInt(arr[5]);
		GameCanvasView.defenseBase = Integer.parseInt(arr[6]);
		GameCanvasView.gold = Integer.parseInt(arr[7]);
		GameCanvasView.constitutionBase = Integer.parseInt(arr[8]);
		GameCanvasView.strengthBase = Integer.parseInt(arr[9]);
		GameCanvasView.intellectBase = Integer.parseInt(arr[10]);
		GameCanvasView.agilityBase = Integer.parseInt(arr[11]);
		GameCanvasView.hitBase = Integer.parseInt(arr[12]);
		GameCanvasView.playerLevel= Integer.parseInt(arr[13]);
		GameCanvasView.expGained = Integer.parseInt(arr[14]);
		GameCanvasView.evasionBase = Integer.parseInt(arr[15]);
		// Fields 16 to 19 go to GameState and 20 to 21 to StageController, in the order
		// buildSettings writes them.
		GameState.blockX = Integer.parseInt(arr[16]);
		GameState.blockY = Integer.parseInt(arr[17]);
		GameState.offsetX = Integer.parseInt(arr[18]);
		GameState.offsetY = Integer.parseInt(arr[19]);
		
		StageController.worldX=Integer.parseInt(arr[20]);
		StageController.worldY=Integer.parseInt(arr[21]);
		
		// '@' marks an array that was null when saved, so the target is set to null instead of
		// being parsed.
		if(!arr[22].trim().equals("@")){
		String arr2[]=SaveManager.split(arr[22], "*");
		// Runs to length - 1 because every item was written with a trailing '*', which leaves an
		// empty last element; "4*7*" fills indexes 0 and 1. bookPoints is filled in place, so it
		// must already exist and hold at least that many elements.
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameData.bookPoints[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameData.bookPoints = null;
		}
		if(!arr[23].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[23], "*");
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameData.booksRead[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameData.booksRead = null;
		}
		
		if(!arr[24].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[24], "*");
			// This field and most later list fields get a fresh array sized to the saved item
			// count, so their length follows the save; an empty saved list, written as an empty
			// field, splits to [""] and gives a zero-length array.
			GameData.activeQuests = new int[arr2.length - 1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameData.activeQuests[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameData.activeQuests = null;
		}
		
		if(!arr[25].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[25], "*");
			GameCanvasView.swordIds=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.swordIds[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.swordIds = null;
		}
		
		if(!arr[26].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[26], "*");
			GameCanvasView.swordCounts=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.swordCounts[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.swordCounts = null;
		}
		
		if(!arr[27].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[27], "*");
			
			GameCanvasView.armorIds=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.armorIds[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.armorIds = null;
		}
		
		if(!arr[28].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[28], "*");
			
			GameCanvasView.armorCounts=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.armorCounts[i]= Integer.parseInt(arr2[i]);
		}
		} else{
			GameCanvasView.armorCounts = null;
		}
		
		if(!arr[29].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[29], "*");
			GameCanvasView.ornamentIds=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.ornamentIds[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.ornamentIds = null;
		}
		
		if(!arr[30].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[30], "*");
			
			GameCanvasView.ornamentCounts=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.ornamentCounts[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.ornamentCounts = null;
		}
		if(!arr[31].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[31], "*");
			GameCanvasView.drugIds=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.drugIds[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.drugIds = null;
		}
		
		if(!arr[32].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[32], "*");
			GameCanvasView.drugCounts=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.drugCounts[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.drugCounts = null;
		}
		
		if(!arr[33].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[33], "*");
			
		// equipSlots, like bookPoints and booksRead, is filled in place rather than reallocated,
		// so the saved list must not be longer than the current array.
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.equipSlots[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.equipSlots = null;
		}
		
		if(!arr[34].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[34], "*");
			GameCanvasView.drugBindings=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.drugBindings[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.drugBindings = null;
		}
		
		if(!arr[35].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[35], "*");
			GameCanvasView.skillOrder=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.skillOrder[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.skillOrder = null;
		}
		
		if(!arr[36].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[36], "*");
			GameCanvasView.boundSkills=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.boundSkills[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.boundSkills = null;
		}
		
		if(!arr[37].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[37], "*");
			
		for (int i = 0; i < arr2.length-1; i++)
		{
			// Flags are saved as 1 or 0; any value other than 1 restores as false.
			GameCanvasView.eventSeen[i]= Integer.parseInt(arr2[i])==1;
		}
		} else {
			GameCanvasView.eventSeen = null;
		}
		
			if(!arr[38].trim().equals("@")){
				String arr2[]=SaveManager.split(arr[38], "*");
			for (int i = 0; i < arr2.length-1; i++)
			{
				GameCanvasView.skillBindings[i]= Integer.parseInt(arr2[i]);
			}
			} else {
				GameCanvasView.skillBindings = null;
			}
				
			// Field 39 is a plain number, not a list: 1 means the door is open and anything else
			// closed.
			StageController.doorOpened = Integer.parseInt(arr[39])==1;
			
			
			// Fields from 40 on depend on the chapter: chapter 0 stores the pegs cut and its
			// flags, chapter 1 its flags and the gate and chest flags, chapter 2 its flags and the
			// used flags. chapter is field 0, so it is already restored by this point.
			if(GameCanvasView.chapter==0)
			{
				// For chapter 0, field 40 is a count and field 41 the flag list, while the chapter
				// 1 and 2 branches start their flag lists at field 40.
				StageController.pegsCut=Integer.parseInt(arr[40]);
				
				if(!arr[41].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[41], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.chapterZeroFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.chapterZeroFlags = null;
				}
			}
			else
			
			if(GameCanvasView.chapter==1)
			{
				if(!arr[40].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[40], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.chapterOneFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.chapterOneFlags = null;
				}
				
				if(!arr[41].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[41], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.gateOpenFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.gateOpenFlags = null;
				}
				
				if(!arr[42].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[42], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.chestOpenFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.chestOpenFlags = null;
				}
				
			}
			else
				
			if(GameCanvasView.chapter==2)
			{
				if(!arr[40].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[40], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.chapterTwoFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.chapterTwoFlags = null;
				}
				
				if(!arr[41].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[41], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.usedFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.usedFlags = null;
				}
				
			}
		}

		}
	/**
	 * Serializes the saved state into the format applySettings reads. Each list item is followed
	 * by '*', so a list of 3 and 9 becomes "3*9*", an empty array becomes an empty field, and
	 * every field including the last is followed by '#'. The string is built by repeated
	 * concatenation, which creates a new String for each piece.
	 */
	public static String buildSettings()
	{
		String settings=null;
		
		// Fields are separated by '#', array items by '*'; '@' marks a null array
		settings = Integer.toString(GameCanvasView.chapter)+"#"+Integer.toString(GameCanvasView.mapIndex)+"#"+Integer.toString(GameCanvasView.previousMap)+"#"+
		Integer.toString(GameCanvasView.hp)+"#"+Integer.toString(GameCanvasView.mp)+"#"+Integer.toString(GameCanvasView.attackBase)+"#"+
		Integer.toString(GameCanvasView.defenseBase)+"#"+Integer.toString(GameCanvasView.gold)+"#"+Integer.toString(GameCanvasView.constitutionBase)+"#"+
		Integer.toString(GameCanvasView.strengthBase)+"#"+Integer.toString(GameCanvasView.intellectBase)+"#"+Integer.toString(GameCanvasView.agilityBase)+"#"+
		Integer.toString(GameCanvasView.hitBase)+"#"+Integer.toString(GameCanvasView.playerLevel)+"#"+Integer.toString(GameCanvasView.expGained)+"#"+
		Integer.toString(GameCanvasView.evasionBase)+"#"+Integer.toString(GameState.blockX)+"#"+Integer.toString(GameState.blockY)+"#"+Integer.toString(GameState.offsetX)+"#"+Integer.toString(GameState.offsetY) +"#"+
		Integer.toString(StageController.worldX)+"#"+
		Integer.toString(StageController.worldY+StageController.heroHeight)+"#";
	
		if(GameData.bookPoints!=null)
		{
			for (int i = 0; i < GameData.bookPoints.length; i++)
			{
				settings+=Integer.toString(GameData.bookPoints[i])+"*";
			}
		}
		else
			settings+="@";
		// The field separator is added after both branches, so a null array still takes exactly
		// one field, "@", and later positions do not shift.
		settings+="#";
		
		if(GameData.booksRead!=null)
		{
			for (int i = 0; i < GameData.booksRead.length; i++)
			{
				settings+=Integer.toString(GameData.booksRead[i])+"*";
			}
			
		}
		else
			settings+="@";
		settings+="#";
		
		if(GameData.activeQuests!=null)
		{
			for (int i = 0; i < GameData.activeQuests.length; i++)
			{
				settings+=Integer.toString(GameData.activeQuests[i])+"*";
			}
		}else
			settings+="@";
		settings+="#";
		
		// The lists from here through skillBindings line up with fields 25 to 38 in applySettings;
		// adding or moving one here means doing the same there.
		if(GameCanvasView.swordIds!=null)
		{
		for (int i = 0; i < GameCanvasView.swordIds.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.swordIds[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.swordCounts!=null)
		{
		for (int i = 0; i < GameCanvasView.swordCounts.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.swordCounts[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		
		if(GameCanvasView.armorIds!=null)
		{
		for (int i = 0; i < GameCanvasView.armorIds.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.armorIds[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		
		if(GameCanvasView.armorCounts!=null)
		{
		for (int i = 0; i < GameCanvasView.armorCounts.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.armorCounts[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.ornamentIds!=null)
		{
		for (int i = 0; i < GameCanvasView.ornamentIds.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.ornamentIds[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.ornamentCounts!=null)
		{
		for (int i = 0; i <GameCanvasView.ornamentCounts.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.ornamentCounts[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.drugIds!=null)
		{
		for (int i = 0; i < GameCanvasView.drugIds.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.drugIds[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.drugCounts!=null)
		{
		for (int i = 0; i < GameCanvasView.drugCounts.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.drugCounts[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.equipSlots!=null)
		{
		for (int i = 0; i < GameCanvasView.equipSlots.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.equipSlots[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.drugBindings!=null)
		{
		for (int i = 0; i < GameCanvasView.drugBindings.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.drugBindings[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.skillOrder!=null)
		{
		for (int i = 0; i < GameCanvasView.skillOrder.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.skillOrder[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.boundSkills!=null)
		{
		for (int i = 0; i < GameCanvasView.boundSkills.length; i++)
		{
			settings+=Integer.toString(GameCanvasView.boundSkills[i])+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.eventSeen!=null)
		{
		for (int i = 0; i < GameCanvasView.eventSeen.length; i++)
		{
			// Booleans are written as 1 or 0 so that applySettings can read them back with
			// Integer.parseInt.
			settings+=((GameCanvasView.eventSeen[i])?"1":"0")+"*";
		}
		} else {
			settings+="@";
		}
		settings+="#";
		if(GameCanvasView.skillBindings!=null)
		{
			for (int i = 0; i < GameCanvasView.skillBindings.length; i++)
			{
				settings+=Integer.toString(GameCanvasView.skillBindings[i])+"*";
			}
		} else {
			settings+="@";
		}
		settings+="#";
			
		// The door flag is field 39, the last field written whatever the chapter.
		settings+=((StageController.doorOpened)?"1":"0")+"#";
			
		// Only the flag sets of the current chapter are saved, so the field count after the door
		// flag varies with chapter. Any chapter other than 0, 1 or 2 adds nothing after it.
		if(GameCanvasView.chapter==0)
		{
			// For chapter 0, pegsCut is written as a number at field 40, ahead of the chapter 0
			// flags at field 41.
			settings+=Integer.toString(StageController.pegsCut);
			settings+="#";
			
			if(StageController.chapterZeroFlags!=null)
			{
			for (int i = 0; i < StageController.chapterZeroFlags.length; i++)
			{settings+=((StageController.chapterZeroFlags[i])?"1":"0")+"*";
			}
			}
			else
			{
				settings+="@";
			}
			settings+="#";
		}
		else if(GameCanvasView.chapter==1)
		{
			if(StageController.chapterOneFlags!=null)
			{
			for (int i = 0; i < StageController.chapterOneFlags.length; i++)
			{settings+=((StageController.chapterOneFlags[i])?"1":"0")+"*";
			}
			
			}
			else
			
			{
				settings+="@";
			}
			settings+="#";
			if(StageController.gateOpenFlags!=null)
			{
			for (int i = 0; i < StageController.gateOpenFlags.length; i++)
			{settings+=((StageController.gateOpenFlags[i])?"1":"0")+"*";
			}
			
			}
			else
			
			{
				settings+="@";
			}
			settings+="#";
			
			if(StageController.chestOpenFlags!=null)
			{
			for (int i = 0; i < StageController.chestOpenFlags.length; i++)
			{settings+=((StageController.chestOpenFlags[i])?"1":"0")+"*";
			}
			
			}
			else
			
			{
				settings+="@";
			}
			settings+="#";
		}
		else if(GameCanvasView.chapter==2)
		{
			if(StageController.chapterTwoFlags!=null)
			{
			for (int i = 0; i < StageController.chapterTwoFlags.length; i++)
			{settings+=((StageController.chapterTwoFlags[i])?"1":"0")+"*";
			
			}
			}
			else
			{
				settings+="@";
			}
			settings+="#";
			if(StageController.usedFlags!=null)
			{
			for (int i = 0; i < StageController.usedFlags.length; i++)
			{settings+=((StageController.usedFlags[i])?"1":"0")+"*";
			}
			}
			else
			{
				settings+="@";
			}
			settings+="#";
		}
		
	// With chapter 0, for example, the string ends "...#1#5#1*0*#" when the door is open, 5 pegs
	// are cut and the two flags are true and false.
	return settings;
	}
	
	/**
	 * Joins the twelve integers in parameter order, each followed by '#', and ends with "1" or "0"
	 * for bl without a closing '#'. Example: twelve zeros and true give twelve "0#" pieces
	 * followed by "1".
	 */
	public static String buildStateString(int worldIndex,int stageIndex,int areaIndex,
			int keyCount, int heroLevel,int offsetX,
			int offsetY, int experience,
			int score, int goldCount, int animY, int animOffset,boolean bl)
			{
		String str="";
		String prefix="";
		prefix=Integer.toString(worldIndex)+"#"+
				Integer.toString(stageIndex)+"#"+
				Integer.toString(areaIndex)+"#"+
				Integer.toString(keyCount)+"#"+
				Integer.toString(heroLevel)+"#"+
				Integer.toString(offsetX)+"#"+
				Integer.toString(offsetY)+"#"+
				Integer.toString(experience)+"#"+
				Integer.toString(score)+"#"+
				Integer.toString(goldCount)+"#"+
				Integer.toString(animY)+"#"+
				Integer.toString(animOffset)+"#";
				
				str=(bl)?prefix+"1":prefix+"0";
		return str;
			}
}
