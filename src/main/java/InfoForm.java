/*
 * Shows a read-only form titled from GameScreen.mainMenuItems[state + 2]. State 0 gives the
 * built-in intro and key help, state 1 the configured help text, and other values an empty form.
 * Back returns to the game screen and resumes music when sound is on.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm extends Form implements CommandListener {
	public InfoForm(int state) {
		super(GameScreen.mainMenuItems[state + 2]);
		Command command = new Command("返回", Command.BACK, 0);
		addCommand(command);
		setCommandListener(this);
		
		if (state == 0) {
			append("     <<天上人间>>\n" +
					"极富特色的酒吧场景，原汁原味的酒吧文化，会让你想象、梦幻、宣泄、交往，获得真正的满足。\n\n         - 按键说明 -\n方向键2,4,6,8键:移动\n5键:执行\n左软键:弹出系统菜单\n右软键:返回，弹出游戏菜单\n\n");
		} else if(state == 1) {
			append(GameConfig.helpText);
		}
		AppMain.display.setCurrent(this);
	}
	
	public void commandAction(Command c, Displayable d) {
		AppMain.display.setCurrent(AppMain.gameScreen);
		if (GameScreen.soundLevel > 0) AppMain.gameScreen.music.play(true);
	}
}
