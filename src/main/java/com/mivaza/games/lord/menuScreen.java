/*
 * Draws a full-screen vertical menu and turns key presses into screen changes or server commands.
 * Each constructor sets one owner (hall screen, lord canvas or game screen) and loads that owner's
 * item list. keyPressed then uses whichever owner is set to decide what the selected row does. The
 * selected row lives in the static iSelect, which every constructor resets to 0 and which paint
 * draws in bold red. Items that open an Alert or Form register this object as listener, so
 * commandAction leads back to this menu or on to the hall.
 */
package com.mivaza.games.lord;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

class menuScreen extends MainCanvas
  implements CommandListener
{
  private gameScreen gamescreen = null;
  private hallScreen hallscreen = null;
  private LordCanvas lordCanvas = null;
  String[] menuItem;
  /**
   * Index of the highlighted row. It is static, so every menuScreen instance shares it.
   */
  static int iSelect = 0;

  boolean isRun = true;

  int iTop = 0;
  TextField txtTID;

  /**
   * Calls destroy on the hall screen as soon as the menu is built; closing the menu reaches the
   * hall again through lord.getHallScreen.
   */
  public menuScreen(hallScreen _hall)
  {
    this.hallscreen = _hall;
    this.menuItem = LordParameter.split("自己信息,服 务 器,房间信息,用户信息,聊天信息,游戏帮助,退出游戏,关闭菜单", ",");
    // Rows are 20 pixels apart, so this centres the list vertically, e.g. 8 items on a
    // 208-pixel-high canvas start at 24.
    this.iTop = ((getHeight() - this.menuItem.length * 20) / 2);
    iSelect = 0;
    this.hallscreen.destroy();
  }

  public menuScreen(LordCanvas _lordcanvas)
  {
    this.lordCanvas = _lordcanvas;
    this.menuItem = LordParameter.split("登陆验证,注册用户,打开音效,游戏帮助,退出游戏,关闭菜单", ",");
    this.iTop = ((getHeight() - this.menuItem.length * 20) / 2);
    iSelect = 0;
  }

  public menuScreen(gameScreen _gameScreen)
  {
    this.gamescreen = _gameScreen;
    this.menuItem = LordParameter.split("用户信息,聊天信息,游戏托管,游戏帮助,退出游戏,关闭菜单", ",");
    this.iTop = ((getHeight() - this.menuItem.length * 20) / 2);
    iSelect = 0;
  }

  public void paint(Graphics gc)
  {
    gc.setColor(7, 126, 255);
    gc.fillRect(0, 0, getWidth(), getHeight());

    Image img = null;
    try
    {
      img = Image.createImage("/openlord.png");
    }
    catch (Exception e) {
    }
    if (img != null) {
      gc.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    img = null;
    Font font = Font.getDefaultFont();
    // Plain for normal rows, bold for the selected row.
    Font f1 = Font.getFont(font.getFace(), Font.STYLE_PLAIN, font.getSize());
    Font f2 = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());

    // While POSITION is 8, the game menu's item 2 gets another label. The change is written into
    // menuItem, so it stays for this instance.
    if ((LordParameter.POSITION == 8) && (this.gamescreen != null))
      this.menuItem[2] = "解除托管";
    for (int i = 0; i < this.menuItem.length; i++)
    {
      gc.setColor(0, 0, 0);
      // Each row has a 60×18 box, centred horizontally and starting 2 pixels above its text.
      gc.drawRect((getWidth() - 60) / 2, this.iTop + 20 * i - 2, 60, 18);

      if (iSelect != i) {
        gc.setColor(0, 0, 0);
        gc.setFont(f1);
        gc.drawString(this.menuItem[i], getWidth() / 2, this.iTop + 20 * i, Graphics.HCENTER | Graphics.TOP);
      }
      else
      {
        gc.setColor(255, 0, 0);
        gc.setFont(f2);
        gc.drawString(this.menuItem[i], getWidth() / 2, this.iTop + 20 * i, Graphics.HCENTER | Graphics.TOP);
      }
    }
    f1 = null;
    f2 = null;
    font = null;
  }

  protected void keyReleased(int key) {
    switch (getGameAction(key))
    {
    default:
    }
  }

  protected void keyPressed(int key) {
    switch (getGameAction(key))
    {
      // Up and left move up, down and right move down, wrapping at both ends.
      case UP:
      case LEFT:
        iSelect -= 1;
        if (iSelect == -1) {
          iSelect = this.menuItem.length - 1;
        }
        // In a game, moving up skips item 2 unless POSITION is 6 or 8, so from row 3 the selection
        // lands on row 1.
        if ((LordParameter.POSITION != 6) && (LordParameter.POSITION != 8) && (this.gamescreen != null) && (iSelect == 2)) {
          iSelect -= 1;
        }
        repaint();
        break;
      case DOWN:
      case RIGHT:
        iSelect += 1;
        if (iSelect > this.menuItem.length - 1) {
          iSelect = 0;
        }
        // Moving down in a game skips item 2 while CMD_TYPE is below CMD_SSTARTCALL.
        if ((LordParameter.CMD_TYPE < LordParameter.CMD_SSTARTCALL) && (this.gamescreen != null) && (iSelect == 2))
          iSelect += 1;

        repaint();
      case 3:
      case 4:
      }

    // This second switch reads raw key codes, apart from game actions: code -6 goes back to the
    // owner, and codes -5 and -7 run the selected row.
    switch (key)
    {
      case -6:
        if (this.lordCanvas != null)
          lord.getScreen(this.lordCanvas);
        if (this.gamescreen != null)
          lord.getScreen(this.gamescreen);
        if (this.hallscreen != null) {
          lord.getHallScreen();
          this.hallscreen = null;
        }
        break;
      case -5:
      case -7:
        // Game menu rows: 0 user screen, 1 chat, 2 sends CGAMEEXIT with CMD 2 when POSITION is 8
        // and 0 otherwise, 3 help alert, 4 sends CMD 1 and leaves for the hall, 5 returns to the
        // game.
        if (this.gamescreen != null)
        {

          switch (iSelect)
          {
          case 5:
            lord.getScreen(this.gamescreen);
            break;
          case 0:
            lord.getUserScreen(this.gamescreen);
            break;
          case 1:
            lord.getChatScreen(this);
            break;
          case 2:
            sendCommand("<BODY id=CGAMEEXIT><SID>" + LordParameter.SID + "</SID><CMD>" + (LordParameter.POSITION == 8 ? 2 : 0) + "</CMD></BODY>");
            lord.getScreen(this.gamescreen);
            break;
          case 3:
            lord.getAlert("斗地主介绍：", "斗地主介绍：\r\n", 150000);
            break;
          case 4:
            sendCommand("<BODY id=CGAMEEXIT><SID>" + LordParameter.SID + "</SID><CMD>1</CMD></BODY>");
            // POSITION is reset and the game screen destroyed and cleared before the hall is
            // shown, so the later owner checks in this method find no game screen.
            LordParameter.POSITION = 0;
            this.gamescreen.destroy();
            this.gamescreen = null;
            lord.getHallScreen();
          }


        }

        if (this.hallscreen != null)
        {
          // Hall menu rows: 0 own info, 1 server screen, 2 room screen, 3 user screen, 4 chat, 5
          // help alert, 6 quit, 7 back to the hall.
          switch (iSelect)
          {
          case 0:
            LordParameter lParameter = new LordParameter(false);
            String[] userinfo = lParameter.getUserInfo(LordParameter.SID, LordParameter.hUser);
            StringBuffer szUser = new StringBuffer();
            if (LordParameter.User_Pos[0] > -1)
            {
              // The table number shown is User_Pos[0] + User_Pos[1] / 3 + 1, and User_Pos[1] % 3
              // picks the seat label; e.g. {4, 5} gives table 6 and the third label.
              szUser.append("我的位置：第" + (LordParameter.User_Pos[0] + LordParameter.User_Pos[1] / 3 + 1) + "桌");

              switch (LordParameter.User_Pos[1] % 3)
              {
              case 0:
                szUser.append("左下方");
                break;
              case 1:
                szUser.append("左上方");
                break;
              case 2:
                szUser.append("右上方");
              }

              if (userinfo != null)
              {
                szUser.append("\r\n用 户 名：" + userinfo[1] + "\r\n");
                szUser.append("中 文 名：" + userinfo[2] + "\r\n");
              }
              Alert alert = new Alert("我的信息", szUser.toString(), null, AlertType.WARNING);
              alert.addCommand(LordParameter.CMD_BACK);
              alert.setCommandListener(this);
              // The alert closes itself after 5000 ms. Its back command returns to this menu
              // through commandAction.
              alert.setTimeout(5000);
              lord.getScreen(alert);
            }
            else
            {
              // When User_Pos[0] is -1 or less, a form asks for a table number instead. Its press
              // command is handled in commandAction, which reads the txtTID set here.
              Form form = new Form("我的信息");
              // Allows up to 6 characters.
              this.txtTID = new TextField("转到桌号：", "", 6, TextField.NUMERIC);
              form.append(this.txtTID);

              if (userinfo != null)
              {
                szUser.append("用 户 名：" + userinfo[1] + "\r\n");
                szUser.append("中 文 名：" + userinfo[2] + "\r\n");
                form.append(szUser.toString());
              }
              form.addCommand(LordParameter.CMD_PRESS);
              form.addCommand(LordParameter.CMD_BACK);
              form.setCommandListener(this);
              LordMain.display.setCurrent(form);
            }
            lParameter = null;
            userinfo = null;
            szUser = null;
            break;
          case 1:
            lord.getServerScreen(this.hallscreen);
            break;
          case 2:
            lord.getRoomScreen();
            break;
          case 3:
            lord.getUserScreen(this.hallscreen);
            break;
          case 4:
            lord.getChatScreen(this.hallscreen);
            break;
          case 5:
            lord.getAlert("斗地主介绍：", "斗地主介绍：\r\n", 150000);
            break;
          case 6:
            lord.QuitApp();
            break;
          case 7:
            this.hallscreen = null;
            lord.getHallScreen();
          }


        }

        if (this.lordCanvas != null)
        {
          // Lord canvas rows: 0 login, 1 registration, 2 sound toggle, 3 help alert, 4 quit, 5
          // back to the lord screen.
          switch (iSelect)
          {
          case 0:
            // With a SID of 0 or more, a CCHANGEROOM command naming CURR_ROOM as both RID and SRID
            // is sent before the login screen opens.
            if (LordParameter.SID >= 0)
            {
              sendCommand("<BODY id=CCHANGEROOM><SID>" + LordParameter.SID + "</SID>" + "<RID>" + LordParameter.CURR_ROOM + "</RID>" + "<SRID>" + LordParameter.CURR_ROOM + "</SRID>" + "</BODY>");
              lord.getLoginScreen();
            }
            else {
              lord.getLoginScreen();
            }

            break;
          case 1:
            lord.getRegScreen();
            break;
          case 5:
            lord.getLordScreen();
            break;
          case 3:
            lord.getAlert("斗地主介绍：", "斗地主介绍：\r\n", 150000);
            break;
          case 4:
            // POSITION is set to 10 before QuitApp runs.
            LordParameter.POSITION = 10;
            lord.QuitApp();
            break;
          case 2:
            // Flips the sound flag, then reports the new state in an alert given a timeout of 0.
            LordMain.openVoice = !LordMain.openVoice;
            String ifOpen = "音效已经" + (!LordMain.openVoice ? "关闭" : "起用") + "：\r\n";
            lord.getAlert("设置音效：", ifOpen, 0);
            ifOpen = null;
          }
        }
        break;
    }
  }

  /**
   * Returns false when the socket send throws IOException, and true otherwise.
   */
  private boolean sendCommand(String CMD)
  {
    try {
      lord.lordThread.sendSocketCommand(CMD); } catch (IOException ioe) {
      return false;
    }
    return true;
  }

  public void commandAction(Command cmd, Displayable disp)
  {
    // Back, from the alert or form built for hall row 0, shows this menu again.
    if (cmd == LordParameter.CMD_BACK)
      lord.getScreen(this);
    else if (cmd == LordParameter.CMD_PRESS)
    {
      // An empty field leaves hallScreen.loc unchanged. Otherwise the entry becomes a 0-based
      // table clamped to 0..TABLE_COUNT-1, split into row loc[0] = n / 2 and column loc[1] of 0 or
      // 3.
      if (this.txtTID.getString().length() > 0)
      {
        int iCurrent = LordParameter.parseInt(this.txtTID.getString()) - 1;
        if (iCurrent < 0)
          iCurrent = 0;
        if (iCurrent > LordParameter.TABLE_COUNT - 1)
          iCurrent = LordParameter.TABLE_COUNT - 1;
        hallScreen.loc[0] = (iCurrent / 2);
        hallScreen.loc[1] = (iCurrent % 2 * 3);
      }

      // iTable starts at loc[0] * 2, capped at TABLE_COUNT - 3. Rows from (TABLE_COUNT - 1) / 2 on
      // move iTable back one and the selection down one desk layer. Example: with TABLE_COUNT 10,
      // entry 10 gives n 9 and loc {4, 3}; iTable 8 is capped to 7, then drops to 6, and
      // SelectArea moves down.
      hallScreen.iTable = (hallScreen.loc[0] * 2);
      if (hallScreen.iTable > LordParameter.TABLE_COUNT - 3) {
        hallScreen.iTable = (LordParameter.TABLE_COUNT - 3);
      }
      hallScreen.SelectArea[0] = (hallScreen.MARGIN[0] + hallScreen.loc[1] / 3 * hallScreen.DESK_Layer_W);
      hallScreen.SelectArea[1] = hallScreen.MARGIN[1];
      if (hallScreen.loc[0] >= (LordParameter.TABLE_COUNT - 1) / 2) {
        hallScreen.iTable -= 1;
        hallScreen.SelectArea[1] += hallScreen.DESK_Layer_H;
      }
      this.txtTID = null;
      this.hallscreen = null;
      lord.getHallScreen();
    }
  }
}
