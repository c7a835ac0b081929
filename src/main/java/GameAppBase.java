/*
 * Starts the game as a MIDlet: the constructor gets the Display and builds one GameCanvasView,
 * then shows a SplashCanvas built around it unless a screen is already current. Pause and start
 * are passed on to static GameCanvasView methods, and any command or destroy request ends the
 * MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet implements CommandListener {

	private short phase = 0;
	private String saveName = null;
	private short counter = 0;

	public GameAppBase() {
		 if(engine==null) {
			    try	{
			      display = Display.getDisplay(this);
			      engine = new GameCanvasView(this);
			    } catch(Exception e) {
			    	
			    }
			  }
		 // A screen that is already current is shown again instead of a new splash; any exception
		 // while creating the engine above is ignored, which leaves engine null when the splash is
		 // built.
		 Displayable resumeScreen = Display.getDisplay(this).getCurrent();

		  if(resumeScreen == null)  {
			  canvas = new SplashCanvas(this, engine);
			  display.setCurrent(canvas);
		  } else {
			    Display.getDisplay(this).setCurrent(resumeScreen);
		  }
	}

	SplashCanvas canvas;
	Display display;
	GameCanvasView engine;
	public  GameCanvasView game;

	protected void pauseApp() {
		GameCanvasView.pauseGame();
	}

	protected void startApp() throws MIDletStateChangeException {
		GameCanvasView.updateScreens();
	}

	public void commandAction(Command command, Displayable displayable) {
		notifyDestroyed();
	}

	protected void destroyApp(boolean unconditional) {
		game = null;
		notifyDestroyed();
	}

}
