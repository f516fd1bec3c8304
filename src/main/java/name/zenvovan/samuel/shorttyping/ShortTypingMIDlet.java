package name.zenvovan.samuel.shorttyping;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Builds the canvas, a native TextBox and a confirm Alert, and routes their commands. The canvas
 * state is saved through destroyApp.
 */
public class ShortTypingMIDlet extends MIDlet implements CommandListener 
{
	private boolean midletPaused = false;

	//<editor-fold defaultstate="collapsed" desc=" Generated Fields ">//GEN-BEGIN:MVDFields
	private Command exitCommand;// _(Exit)


	private Command exitTextBoxCommand;// _(Exit)


	private Command nativeTextBoxCommand;// _(Native TextBox)


	private Command addWordCommand;// _(Add Word)


	private Command backspaceCommand;// _(Backspace)


	private Command clearCommand;// _(Clear)


	private Command removeWordCommand;// _(Remove Word)


	private Command okCommand;// _(Ok)


	private Command cancelCommand;// _(Cancel)


	private ShortTypingCanvas shortTypingCanvas;// _(ShortTyping)


	private TextBox textBox;// _(Native TextBox)


	private Alert alert;// _(alert)

	//</editor-fold>//GEN-END:MVDFields
    
	/** 
	 * The ShortTypingMIDlet constructor.
         */
	public ShortTypingMIDlet() 
	{
	}

	/** 
	 * Initilizes the application.
         * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
         */
	private void initialize() 
	{
	}

	/** 
	 * Performs an action assigned to the Mobile Device - MIDlet Started point.
         */
	public void startMIDlet() 
	{ 
		//#GEN -BEGIN:MVDMIDPStartPoint(MIDlet)
		switchDisplayable(null, getShortTypingCanvas());//GEN-END:MVDMIDPStartPoint(MIDlet)
	}

	/** 
	 * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
         */
	public void resumeMIDlet() 
	{
	}
	
	/** 
	 * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
         * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
         * @param nextDisplayable the Displayable to be set
         */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) 
	{
		Display display = getDisplay();
		//#GEN -BEGIN:MVDSwitchDisplayable(MIDlet)
		if (alert == null){
			display.setCurrent(nextDisplayable); //GEN-END:MVDSwitchDisplayable(MIDlet)
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/** 
	 * Called by a system to indicated that a command has been invoked on a particular displayable.
         * @param command the Command that was invoked
         * @param displayable the Displayable where the command was invoked
         */
	public void commandAction(Command command, Displayable displayable) 
	{
		//#GEN -BEGIN:MVDCABegin(MIDlet)
		if (displayable == alert){
			//#GEN -BEGIN:MVDCACommand(alert)
			//#GEN -BEGIN:MVDCACommand28(cancelCommand, Alert)
			if (command == cancelCommand)
			{
				switchDisplayable (null, getShortTypingCanvas());
			}
			
		//#GEN -END:MVDCACommand28(cancelCommand, Alert)
		//#GEN -BEGIN:MVDCACommand29(okCommand, Alert)
		else if (command == okCommand)
		{
				  // Clear resets both the text and the mode, only after OK is pressed in the
				  // confirm alert.
				  getShortTypingCanvas().setText("");
				  getShortTypingCanvas().setMode(0);
			switchDisplayable (null, getShortTypingCanvas());
		}
			
		//#GEN -END:MVDCACommand29(okCommand, Alert)
		//#GEN -END:MVDCACommand(alert)
		} else if (displayable == shortTypingCanvas){
			//#GEN -BEGIN:MVDCACommand(ShortTyping)
			//#GEN -BEGIN:MVDCACommand23(addWordCommand, ShortTyping)
			if (command == addWordCommand)
			{
				getShortTypingCanvas().addWord();
			}
			
		//#GEN -END:MVDCACommand23(addWordCommand, ShortTyping)
		//#GEN -BEGIN:MVDCACommand24(backspaceCommand, ShortTyping)
		else if (command == backspaceCommand)
		{
				  getShortTypingCanvas().backspace();
		}
			
		//#GEN -END:MVDCACommand24(backspaceCommand, ShortTyping)
		//#GEN -BEGIN:MVDCACommand27(clearCommand, ShortTyping)
		else if (command == clearCommand)
		{
				switchDisplayable (null, getAlert());
		}
			
		//#GEN -END:MVDCACommand27(clearCommand, ShortTyping)
		//#GEN -BEGIN:MVDCACommand25(exitCommand, ShortTyping)
		else if (command == exitCommand)
		{
				//#GEN -BEGIN:MVDCAExit(ShortTyping, exitCommand)
				exitMIDlet(); //GEN-END:MVDCAExit(ShortTyping, exitCommand)
		}
			
		//#GEN -END:MVDCACommand25(exitCommand, ShortTyping)
		//#GEN -BEGIN:MVDCACommand26(nativeTextBoxCommand, ShortTyping)
		else if (command == nativeTextBoxCommand)
		{
				// Passes the text, with any pending tap committed, to the native editor. Exit
				// there copies the edited text back.
				getTextBox().setString(getShortTypingCanvas().getText());
				switchDisplayable (null, getTextBox());
			
		}
			
		//#GEN -END:MVDCACommand26(nativeTextBoxCommand, ShortTyping)
		//#GEN -BEGIN:MVDCACommand34(removeWordCommand, ShortTyping)
		else if (command == removeWordCommand)
		{
				  getShortTypingCanvas().removeWord();
		}
			
		//#GEN -END:MVDCACommand34(removeWordCommand, ShortTyping)
		//#GEN -END:MVDCACommand(ShortTyping)
		} else if (displayable == textBox){
			//#GEN -BEGIN:MVDCACommand(Native TextBox)
			//#GEN -BEGIN:MVDCACommand31(exitTextBoxCommand, Native TextBox)
			if (command == exitTextBoxCommand)
			{
				getShortTypingCanvas().setText(getTextBox().getString());
				switchDisplayable (null, getShortTypingCanvas());
			}
			
		//#GEN -END:MVDCACommand31(exitTextBoxCommand, Native TextBox)
		//#GEN -END:MVDCACommand(Native TextBox)
		} //GEN-END:MVDCABegin(MIDlet)
	}
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: exitCommand ">//GEN-BEGIN:MVDGetBegin30(exitCommand)
	/** 
	 * Returns an initiliazed instance of exitCommand component.
	 * @return the initialized component instance
	 */
	public Command getExitCommand()
	{
		if (exitCommand == null)
		{
			//GEN-END:MVDGetBegin30(exitCommand)
			//GEN-BEGIN:MVDGetInit30(exitCommand)
			exitCommand = new Command("Exit", Command.ITEM, 5);
		//GEN-END:MVDGetInit30(exitCommand)
		//GEN-BEGIN:MVDGetEnd30(exitCommand)
		} 
		return exitCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd30(exitCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: exitTextBoxCommand ">//GEN-BEGIN:MVDGetBegin33(exitTextBoxCommand)
	/** 
	 * Returns an initiliazed instance of exitTextBoxCommand component.
	 * @return the initialized component instance
	 */
	public Command getExitTextBoxCommand()
	{
		if (exitTextBoxCommand == null)
		{
			//GEN-END:MVDGetBegin33(exitTextBoxCommand)
			//GEN-BEGIN:MVDGetInit33(exitTextBoxCommand)
			exitTextBoxCommand = new Command("Exit", Command.CANCEL, 0);
		//GEN-END:MVDGetInit33(exitTextBoxCommand)
		//GEN-BEGIN:MVDGetEnd33(exitTextBoxCommand)
		} 
		return exitTextBoxCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd33(exitTextBoxCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: nativeTextBoxCommand ">//GEN-BEGIN:MVDGetBegin21(nativeTextBoxCommand)
	/** 
	 * Returns an initiliazed instance of nativeTextBoxCommand component.
	 * @return the initialized component instance
	 */
	public Command getNativeTextBoxCommand()
	{
		if (nativeTextBoxCommand == null)
		{
			//GEN-END:MVDGetBegin21(nativeTextBoxCommand)
			//GEN-BEGIN:MVDGetInit21(nativeTextBoxCommand)
			nativeTextBoxCommand = new Command("Native TextBox", Command.ITEM, 1);
		//GEN-END:MVDGetInit21(nativeTextBoxCommand)
		//GEN-BEGIN:MVDGetEnd21(nativeTextBoxCommand)
		} 
		return nativeTextBoxCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd21(nativeTextBoxCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: backspaceCommand ">//GEN-BEGIN:MVDGetBegin19(backspaceCommand)
	/** 
	 * Returns an initiliazed instance of backspaceCommand component.
	 * @return the initialized component instance
	 */
	public Command getBackspaceCommand()
	{
		if (backspaceCommand == null)
		{
			//GEN-END:MVDGetBegin19(backspaceCommand)
			//GEN-BEGIN:MVDGetInit19(backspaceCommand)
			backspaceCommand = new Command("Backspace", Command.CANCEL, 0);
		//GEN-END:MVDGetInit19(backspaceCommand)
		//GEN-BEGIN:MVDGetEnd19(backspaceCommand)
		} 
		return backspaceCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd19(backspaceCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: addWordCommand ">//GEN-BEGIN:MVDGetBegin17(addWordCommand)
	/** 
	 * Returns an initiliazed instance of addWordCommand component.
	 * @return the initialized component instance
	 */
	public Command getAddWordCommand()
	{
		if (addWordCommand == null)
		{
			//GEN-END:MVDGetBegin17(addWordCommand)
			//GEN-BEGIN:MVDGetInit17(addWordCommand)
			addWordCommand = new Command("Add Word", Command.ITEM, 2);
		//GEN-END:MVDGetInit17(addWordCommand)
		//GEN-BEGIN:MVDGetEnd17(addWordCommand)
		} 
		return addWordCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd17(addWordCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: shortTypingCanvas ">//GEN-BEGIN:MVDGetBegin1(ShortTyping)
	/** 
	 * Returns an initiliazed instance of ShortTyping component.
	 * @return the initialized component instance
	 */
	public ShortTypingCanvas getShortTypingCanvas()
	{
		if (shortTypingCanvas == null)
		{
			//GEN-END:MVDGetBegin1(ShortTyping)
			//GEN-BEGIN:MVDGetInit1(ShortTyping)
			shortTypingCanvas = new ShortTypingCanvas();
			//#GEN -BEGIN:MVDGetInitPre(ShortTyping)
			shortTypingCanvas.addCommand(getBackspaceCommand());
			shortTypingCanvas.addCommand(getNativeTextBoxCommand());
			shortTypingCanvas.addCommand(getAddWordCommand());
			shortTypingCanvas.addCommand(getRemoveWordCommand());
			shortTypingCanvas.addCommand(getClearCommand());
			shortTypingCanvas.addCommand(getExitCommand());
			//#GEN -END:MVDGetInitPre(ShortTyping)
			shortTypingCanvas.setCommandListener(this);
		//GEN-END:MVDGetInit1(ShortTyping)
		//GEN-BEGIN:MVDGetEnd1(ShortTyping)
		} 
		return shortTypingCanvas;
	}

	//</editor-fold>//GEN-END:MVDGetEnd1(ShortTyping)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: textBox ">//GEN-BEGIN:MVDGetBegin35(textBox)
	/** 
	 * Returns an initiliazed instance of textBox component.
	 * @return the initialized component instance
	 */
	public TextBox getTextBox()
	{
		if (textBox == null)
		{
			//GEN-END:MVDGetBegin35(textBox)
			//GEN-BEGIN:MVDGetInit35(textBox)
			textBox = new TextBox("Native TextBox", null, 32767, TextField.ANY);
			//#GEN -BEGIN:MVDGetInitPre(textBox)
			textBox.addCommand(getExitTextBoxCommand());
			//#GEN -END:MVDGetInitPre(textBox)
			textBox.setCommandListener(this);
		//GEN-END:MVDGetInit35(textBox)
		//GEN-BEGIN:MVDGetEnd35(textBox)
		} 
		return textBox;
	}

	//</editor-fold>//GEN-END:MVDGetEnd35(textBox)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: removeWordCommand ">//GEN-BEGIN:MVDGetBegin32(removeWordCommand)
	/** 
	 * Returns an initiliazed instance of removeWordCommand component.
	 * @return the initialized component instance
	 */
	public Command getRemoveWordCommand()
	{
		if (removeWordCommand == null)
		{
			//GEN-END:MVDGetBegin32(removeWordCommand)
			//GEN-BEGIN:MVDGetInit32(removeWordCommand)
			removeWordCommand = new Command("Remove Word", Command.ITEM, 3);
		//GEN-END:MVDGetInit32(removeWordCommand)
		//GEN-BEGIN:MVDGetEnd32(removeWordCommand)
		} 
		return removeWordCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd32(removeWordCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: clearCommand ">//GEN-BEGIN:MVDGetBegin36(clearCommand)
	/** 
	 * Returns an initiliazed instance of clearCommand component.
	 * @return the initialized component instance
	 */
	public Command getClearCommand()
	{
		if (clearCommand == null)
		{
			//GEN-END:MVDGetBegin36(clearCommand)
			//GEN-BEGIN:MVDGetInit36(clearCommand)
			clearCommand = new Command("Clear", Command.ITEM, 4);
		//GEN-END:MVDGetInit36(clearCommand)
		//GEN-BEGIN:MVDGetEnd36(clearCommand)
		} 
		return clearCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd36(clearCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: okCommand ">//GEN-BEGIN:MVDGetBegin37(okCommand)
	/** 
	 * Returns an initiliazed instance of okCommand component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand()
	{
		if (okCommand == null)
		{
			//GEN-END:MVDGetBegin37(okCommand)
			//GEN-BEGIN:MVDGetInit37(okCommand)
			okCommand = new Command("Ok", Command.OK, 0);
		//GEN-END:MVDGetInit37(okCommand)
		//GEN-BEGIN:MVDGetEnd37(okCommand)
		} 
		return okCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd37(okCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: cancelCommand ">//GEN-BEGIN:MVDGetBegin38(cancelCommand)
	/** 
	 * Returns an initiliazed instance of cancelCommand component.
	 * @return the initialized component instance
	 */
	public Command getCancelCommand()
	{
		if (cancelCommand == null)
		{
			//GEN-END:MVDGetBegin38(cancelCommand)
			//GEN-BEGIN:MVDGetInit38(cancelCommand)
			cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		//GEN-END:MVDGetInit38(cancelCommand)
		//GEN-BEGIN:MVDGetEnd38(cancelCommand)
		} 
		return cancelCommand;
	}

	//</editor-fold>//GEN-END:MVDGetEnd38(cancelCommand)
	
	
	//<editor-fold defaultstate="collapsed" desc=" Generated Getter: alert ">//GEN-BEGIN:MVDGetBegin39(alert)
	/** 
	 * Returns an initiliazed instance of alert component.
	 * @return the initialized component instance
	 */
	public Alert getAlert()
	{
		if (alert == null)
		{
			//GEN-END:MVDGetBegin39(alert)
			//GEN-BEGIN:MVDGetInit39(alert)
			alert = new Alert("alert", "Are you sure you want to clear all text?", null, null);
			//#GEN -BEGIN:MVDGetInitPre(alert)
			alert.addCommand(getOkCommand());
			alert.addCommand(getCancelCommand());
			//#GEN -END:MVDGetInitPre(alert)
			alert.setCommandListener(this);
			// FOREVER keeps the alert up until OK or Cancel is chosen.
			alert.setTimeout(Alert.FOREVER);
		//GEN-END:MVDGetInit39(alert)
		//GEN-BEGIN:MVDGetEnd39(alert)
		} 
		return alert;
	}
	//</editor-fold>//GEN-END:MVDGetEnd39(alert)
	
	
	
	/** Returns a display instance. */
	public Display getDisplay () 
	{
		return Display.getDisplay(this);
	}

	/** 
	 * Exits MIDlet. 
	 */
	public void exitMIDlet() 
	{
		// Clears the screen before destroyApp saves the text and notifyDestroyed ends the app.
		switchDisplayable (null, null);
		destroyApp(true);
		notifyDestroyed();
	}

	/** 
	 * Called when MIDlet is started.
   * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
       */
	public void startApp() 
	{
		// Only the first start builds the UI. After a pause, the existing canvas and its text are
		// kept.
		if (midletPaused) 
		{
			resumeMIDlet ();
		} else 
		{
			initialize ();
			startMIDlet ();
		}
		midletPaused = false;
	}

	/** 
	 * Called when MIDlet is paused. 
         */
	public void pauseApp() 
	{
		midletPaused = true;
	}

	/** 
	 * Called to signal the MIDlet to terminate.
	 * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
         */
	public void destroyApp(boolean unconditional) 
	{
		// The canvas is null when the app is destroyed before it started; then there is nothing to
		// save.
		if (shortTypingCanvas != null) shortTypingCanvas.destroy();
	}
}
