import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Keeps game progress as a single '#'-separated text record in a named RMS store; all members are
 * static and share one open store.
 */
public class SaveManager
{
	private static RecordStore store = null;

	public SaveManager()
	{
	}
	
	/**
	 * RMS refuses to delete a store that is still open, so the shared handle is closed first;
	 * failures are ignored.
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
	 * start at 1, so with one record getNumRecords() is 1, the ID loadString reads.
	 */
	public static void saveString(String recordName, String box)
	{
		try
		{
			SaveManager.store = RecordStore.openRecordStore(recordName, true);
			byte[] outBuffer;
			// Text is encoded with the platform default charset, the same one loadString decodes
			// with.
			outBuffer = box.getBytes();
			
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
			System.out.println("sjdfkajs");
		}
		// Runs on both the success and the failure path, so the store is never left open.
		closeStore();
	}
	
	/**
	 * Any error is ignored, including a store that was never opened.
	 */
	public static void closeStore()
	{
		try{
			SaveManager.store.closeRecordStore();
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Cuts the trimmed text at each occurrence of the separator and keeps the empty pieces. Only
	 * one character is skipped after a match, so the separator must be a single character. A
	 * trailing separator leaves an empty last item: "3*5*" gives {"3","5",""}. Returns null for
	 * null input.
	 */
	public static String[] split(String original, String separator)
	{
		if(original==null)
			return null;
		
	    Vector nodes = new Vector();
	 
	    String trimmed=original.trim();
	    int index = trimmed.indexOf(separator);
	    int lastpos=0;
	    while(index!=-1)
	    {
	        nodes.addElement(trimmed.substring(lastpos, index));
	        lastpos=index+1;
	        index = trimmed.indexOf(separator,lastpos);
	    }
	    
	    nodes.addElement(trimmed.substring(lastpos,trimmed.length()));
	 
	    nodes.elements();
	    String[] result = new String[ nodes.size() ];
	    
	    if ( result.length > 0 )
	    {
	    	nodes.copyInto(result);
	    }
	    return result;
	}
	
	/**
	 * Opening with create set to true means a missing store is created empty. An empty store
	 * yields "0"; any error yields null.
	 */
	public static String loadString(String recordName)
	{
		String totalString = null;
		String vector = "0";
		try 
		{
			SaveManager.store = RecordStore.openRecordStore(recordName, true);
		
			
			if(SaveManager.store.getNumRecords() < 1)
			{
				vector = "0";
			}
			else
			{
				byte[] inBuffer = new byte[1];
				
				inBuffer = SaveManager.store.getRecord(1);
				String line = new String(inBuffer, 0, inBuffer.length);
				vector = line;
			}  
			totalString = vector;
		}
		 catch(Exception e)
	       {
	       }
	       closeStore();
		return totalString;
	}
	/**
	 * Reads a string built by buildSettings; the field order here must match it exactly. Field 21
	 * holds worldY plus heroHeight, and that sum is assigned straight to worldY.
	 */
	static void applySettings(String settings)
	{
		String arr[]=SaveManager.split(settings, "#");
		
		if(arr.length>5)
		{
		GameCanvasView.worldIndex = Integer.parseInt(arr[0]);
		GameCanvasView.stageIndex = Integer.parseInt(arr[1]);
		GameCanvasView.areaIndex = Integer.parseInt(arr[2]);
		
		GameCanvasView.heroHealth = Integer.parseInt(arr[3]);
		GameCanvasView.heroMaxHealth = Integer.parseInt(arr[4]);
		GameCanvasView.heroAttack = Integer.parseInt(arr[5]);
		GameCanvasView.heroDefense = Integer.parseInt(arr[6]);
		GameCanvasView.goldCount = Integer.parseInt(arr[7]);
		GameCanvasView.keyCount = Integer.parseInt(arr[8]);
		GameCanvasView.bombCount = Integer.parseInt(arr[9]);
		GameCanvasView.arrowCount = Integer.parseInt(arr[10]);
		GameCanvasView.potionCount = Integer.parseInt(arr[11]);
		GameCanvasView.score = Integer.parseInt(arr[12]);
		GameCanvasView.heroLevel= Integer.parseInt(arr[13]);
		GameCanvasView.experience = Integer.parseInt(arr[14]);
		GameCanvasView.livesLeft = Integer.parseInt(arr[15]);
		GameState.heroX = Integer.parseInt(arr[16]);
		GameState.heroY = Integer.parseInt(arr[17]);
		GameState.heroZ = Integer.parseInt(arr[18]);
		GameState.heroFacing = Integer.parseInt(arr[19]);
		
		StageController.worldX=Integer.parseInt(arr[20]);
		StageController.worldY=Integer.parseInt(arr[21]);
		
		// "@" marks an array that was null when saved. Every saved item ends in '*', so split
		// leaves one empty trailing piece and the loops stop at length-1: "4*7*" fills two
		// entries.
		if(!arr[22].trim().equals("@")){
		String arr2[]=SaveManager.split(arr[22], "*");
		// This array and the other ones filled in place must already exist and hold at least as
		// many entries as were saved. Only the arrays rebuilt with new int[] take their length
		// from the save.
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameData.startingLevels[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameData.startingLevels = null;
		}
		if(!arr[23].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[23], "*");
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameData.stageStates[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameData.stageStates = null;
		}
		
		if(!arr[24].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[24], "*");
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameData.sessionCounters[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameData.sessionCounters = null;
		}
		
		if(!arr[25].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[25], "*");
			// A saved empty array is an empty field; split gives {""}, so this allocates a
			// zero-length array and the empty array survives the round trip.
			GameCanvasView.entityTypes=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityTypes[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityTypes = null;
		}
		
		if(!arr[26].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[26], "*");
			GameCanvasView.entityXs=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityXs[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityXs = null;
		}
		
		if(!arr[27].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[27], "*");
			
			GameCanvasView.entityYs=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityYs[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityYs = null;
		}
		
		if(!arr[28].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[28], "*");
			
			GameCanvasView.entityHealth=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityHealth[i]= Integer.parseInt(arr2[i]);
		}
		} else{
			GameCanvasView.entityHealth = null;
		}
		
		if(!arr[29].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[29], "*");
			GameCanvasView.entityStates=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityStates[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityStates = null;
		}
		
		if(!arr[30].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[30], "*");
			
			GameCanvasView.entityDirections=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityDirections[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityDirections = null;
		}
		if(!arr[31].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[31], "*");
			GameCanvasView.entityFrames=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityFrames[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityFrames = null;
		}
		
		if(!arr[32].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[32], "*");
			GameCanvasView.entityTimers=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityTimers[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityTimers = null;
		}
		
		if(!arr[33].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[33], "*");
			
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entitySpeeds[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entitySpeeds = null;
		}
		
		if(!arr[34].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[34], "*");
			GameCanvasView.entityRanges=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityRanges[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityRanges = null;
		}
		
		if(!arr[35].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[35], "*");
			GameCanvasView.entityTargets=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityTargets[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityTargets = null;
		}
		
		if(!arr[36].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[36], "*");
			GameCanvasView.entityDrops=new int[arr2.length-1];
		for (int i = 0; i < arr2.length-1; i++)
		{
			GameCanvasView.entityDrops[i]= Integer.parseInt(arr2[i]);
		}
		} else {
			GameCanvasView.entityDrops = null;
		}
		
		if(!arr[37].trim().equals("@")){
			String arr2[]=SaveManager.split(arr[37], "*");
			
		for (int i = 0; i < arr2.length-1; i++)
		{
			// Booleans are stored as "1" or "0"; any other number reads as false.
			GameCanvasView.entityActive[i]= Integer.parseInt(arr2[i])==1;
		}
		} else {
			GameCanvasView.entityActive = null;
		}
		
			if(!arr[38].trim().equals("@")){
				String arr2[]=SaveManager.split(arr[38], "*");
			for (int i = 0; i < arr2.length-1; i++)
			{
				GameCanvasView.entityValues[i]= Integer.parseInt(arr2[i]);
			}
			} else {
				GameCanvasView.entityValues = null;
			}
				
			StageController.doorOpened = Integer.parseInt(arr[39])==1;
			
			
			// Fields from 40 on depend on the world: world 0 stores a selected index and key
			// flags, world 1 item, gate and chest flags, world 2 quest and used flags. worldIndex
			// is field 0, so it is already restored by this point.
			if(GameCanvasView.worldIndex==0)
			{
				StageController.selectedIndex=Integer.parseInt(arr[40]);
				
				if(!arr[41].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[41], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.keyFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.keyFlags = null;
				}
			}
			else
			
			if(GameCanvasView.worldIndex==1)
			{
				if(!arr[40].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[40], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.itemFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.itemFlags = null;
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
				
			if(GameCanvasView.worldIndex==2)
			{
				if(!arr[40].trim().equals("@")){
					String arr2[]=SaveManager.split(arr[40], "*");
				for (int i = 0; i < arr2.length-1; i++)
				{
					StageController.questFlags[i]= Integer.parseInt(arr2[i])==1;
				}
				} else {
					StageController.questFlags = null;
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
	 * Serialises progress as '#'-separated fields. Each array item is followed by '*', so a
	 * two-item array writes "4*7*". An empty non-null array writes nothing between the '#'s, which
	 * is not the same as "@".
	 */
	public static String buildSettings()
	{
		String SetBuilder=null;
		
		// Fields are separated by '#', array items by '*'; '@' marks a null array
		SetBuilder = Integer.toString(GameCanvasView.worldIndex)+"#"+Integer.toString(GameCanvasView.stageIndex)+"#"+Integer.toString(GameCanvasView.areaIndex)+"#"+
		Integer.toString(GameCanvasView.heroHealth)+"#"+Integer.toString(GameCanvasView.heroMaxHealth)+"#"+Integer.toString(GameCanvasView.heroAttack)+"#"+
		Integer.toString(GameCanvasView.heroDefense)+"#"+Integer.toString(GameCanvasView.goldCount)+"#"+Integer.toString(GameCanvasView.keyCount)+"#"+
		Integer.toString(GameCanvasView.bombCount)+"#"+Integer.toString(GameCanvasView.arrowCount)+"#"+Integer.toString(GameCanvasView.potionCount)+"#"+
		Integer.toString(GameCanvasView.score)+"#"+Integer.toString(GameCanvasView.heroLevel)+"#"+Integer.toString(GameCanvasView.experience)+"#"+
		Integer.toString(GameCanvasView.livesLeft)+"#"+Integer.toString(GameState.heroX)+"#"+Integer.toString(GameState.heroY)+"#"+Integer.toString(GameState.heroZ)+"#"+Integer.toString(GameState.heroFacing) +"#"+
		Integer.toString(StageController.worldX)+"#"+
		Integer.toString(StageController.worldY+StageController.heroHeight)+"#";
	
		// Arrays are written in the same order applySettings reads them; adding or moving one
		// shifts every later index on both sides.
		if(GameData.startingLevels!=null)
		{
			for (int i = 0; i < GameData.startingLevels.length; i++)
			{
				SetBuilder+=Integer.toString(GameData.startingLevels[i])+"*";
			}
		}
		else
			SetBuilder+="@";
		SetBuilder+="#";
		
		if(GameData.stageStates!=null)
		{
			for (int i = 0; i < GameData.stageStates.length; i++)
			{
				SetBuilder+=Integer.toString(GameData.stageStates[i])+"*";
			}
			
		}
		else
			SetBuilder+="@";
		SetBuilder+="#";
		
		if(GameData.sessionCounters!=null)
		{
			for (int i = 0; i < GameData.sessionCounters.length; i++)
			{
				SetBuilder+=Integer.toString(GameData.sessionCounters[i])+"*";
			}
		}else
			SetBuilder+="@";
		SetBuilder+="#";
		
		if(GameCanvasView.entityTypes!=null)
		{
		for (int i = 0; i < GameCanvasView.entityTypes.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityTypes[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityXs!=null)
		{
		for (int i = 0; i < GameCanvasView.entityXs.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityXs[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		
		if(GameCanvasView.entityYs!=null)
		{
		for (int i = 0; i < GameCanvasView.entityYs.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityYs[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		
		if(GameCanvasView.entityHealth!=null)
		{
		for (int i = 0; i < GameCanvasView.entityHealth.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityHealth[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityStates!=null)
		{
		for (int i = 0; i < GameCanvasView.entityStates.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityStates[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityDirections!=null)
		{
		for (int i = 0; i <GameCanvasView.entityDirections.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityDirections[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityFrames!=null)
		{
		for (int i = 0; i < GameCanvasView.entityFrames.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityFrames[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityTimers!=null)
		{
		for (int i = 0; i < GameCanvasView.entityTimers.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityTimers[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entitySpeeds!=null)
		{
		for (int i = 0; i < GameCanvasView.entitySpeeds.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entitySpeeds[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityRanges!=null)
		{
		for (int i = 0; i < GameCanvasView.entityRanges.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityRanges[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityTargets!=null)
		{
		for (int i = 0; i < GameCanvasView.entityTargets.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityTargets[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityDrops!=null)
		{
		for (int i = 0; i < GameCanvasView.entityDrops.length; i++)
		{
			SetBuilder+=Integer.toString(GameCanvasView.entityDrops[i])+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityActive!=null)
		{
		for (int i = 0; i < GameCanvasView.entityActive.length; i++)
		{
			SetBuilder+=((GameCanvasView.entityActive[i])?"1":"0")+"*";
		}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
		if(GameCanvasView.entityValues!=null)
		{
			for (int i = 0; i < GameCanvasView.entityValues.length; i++)
			{
				SetBuilder+=Integer.toString(GameCanvasView.entityValues[i])+"*";
			}
		} else {
			SetBuilder+="@";
		}
		SetBuilder+="#";
			
		// Booleans are written as "1" or "0", matching the ==1 test on load.
		SetBuilder+=((StageController.doorOpened)?"1":"0")+"#";
			
		// Only the flag sets of the current world are saved, so the field count after the door
		// flag varies with worldIndex. Any world other than 0, 1 or 2 adds nothing after it.
		if(GameCanvasView.worldIndex==0)
		{
			SetBuilder+=Integer.toString(StageController.selectedIndex);
			SetBuilder+="#";
			
			if(StageController.keyFlags!=null)
			{
			for (int i = 0; i < StageController.keyFlags.length; i++)
			{SetBuilder+=((StageController.keyFlags[i])?"1":"0")+"*";
			}
			}
			else
			{
				SetBuilder+="@";
			}
			SetBuilder+="#";
		}
		else if(GameCanvasView.worldIndex==1)
		{
			if(StageController.itemFlags!=null)
			{
			for (int i = 0; i < StageController.itemFlags.length; i++)
			{SetBuilder+=((StageController.itemFlags[i])?"1":"0")+"*";
			}
			
			}
			else
			
			{
				SetBuilder+="@";
			}
			SetBuilder+="#";
			if(StageController.gateOpenFlags!=null)
			{
			for (int i = 0; i < StageController.gateOpenFlags.length; i++)
			{SetBuilder+=((StageController.gateOpenFlags[i])?"1":"0")+"*";
			}
			
			}
			else
			
			{
				SetBuilder+="@";
			}
			SetBuilder+="#";
			
			if(StageController.chestOpenFlags!=null)
			{
			for (int i = 0; i < StageController.chestOpenFlags.length; i++)
			{SetBuilder+=((StageController.chestOpenFlags[i])?"1":"0")+"*";
			}
			
			}
			else
			
			{
				SetBuilder+="@";
			}
			SetBuilder+="#";
		}
		else if(GameCanvasView.worldIndex==2)
		{
			if(StageController.questFlags!=null)
			{
			for (int i = 0; i < StageController.questFlags.length; i++)
			{SetBuilder+=((StageController.questFlags[i])?"1":"0")+"*";
			
			}
			}
			else
			{
				SetBuilder+="@";
			}
			SetBuilder+="#";
			if(StageController.usedFlags!=null)
			{
			for (int i = 0; i < StageController.usedFlags.length; i++)
			{SetBuilder+=((StageController.usedFlags[i])?"1":"0")+"*";
			}
			}
			else
			{
				SetBuilder+="@";
			}
			SetBuilder+="#";
		}
		
	return SetBuilder;
	}
	
	/**
	 * Builds a shorter record with its own layout of twelve '#'-terminated numbers followed by "1"
	 * or "0" with no trailing '#'. applySettings does not read this layout.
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
