/*
 * Runs every screen outside the puzzle itself as one scene object: splash, language and sound
 * prompts, title menu, theme and picture choice, high scores, options, help, about, credits and
 * exit prompts. enter, update and render each branch on GameScene.sceneArg. enter loads what a
 * scene needs into the shared images array and fields. update reads the last input from EntryTable
 * and either moves a selection or calls SceneManager.switchTo. render then draws from that state
 * between OptionsStore.beginDraw and endDraw, so enter must run for a scene before its first
 * render. Static fields carry selection, page and scroll state across calls, and choices persist
 * through OptionsStore option slots 0 to 3 and SaveData.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView
  extends GameScene
{
  /**
   * Left edge of a centered 176 px wide layout, set in enter as (screenWidth - 176) >> 1; a 240 px
   * screen gives 32.
   */
  protected static int originX;
  /**
   * Top edge of a centered 220 px tall layout, (screenHeight - 220) >> 1; a 320 px screen gives
   * 50.
   */
  static int originY;
  /**
   * Eight image slots reallocated by every enter; what each slot holds depends on the scene, e.g.
   * slot 1 is the title art on the menu, the theme picture in scene 6 and the picture sheet in
   * scene 13.
   */
  private static Image[] images;
  /**
   * Highlighted row shared by the language list (0 to 5), sound prompt (0 yes, 1 no), options (0
   * to 3) and exit prompt (0 yes).
   */
  public static int selectedItem;
  /**
   * Static and not reset by enter, so the title menu reopens on the last chosen item.
   */
  static int menuIndex;
  private int menuCount;
  // four bytes per menu entry: x, y, icon frame, target scene
  private byte[] menuData;
  /**
   * themeOrder value of the theme on show; startLevel stores it in option 0, which scene 13 reads
   * as its picture set.
   */
  private int levelId;
  /**
   * Position 0 to 5 within themeOrder, as opposed to the set id in levelId.
   */
  private int themeIndex;
  public static int solvedCount;
  /**
   * Grid position 0 to 14 in the picture chooser; setCursor is the only way the scene-13 code
   * changes it.
   */
  protected static int cursor;
  // eight ints per picture: id, size, source x, source y, value
  private int[] gridInfo;
  private byte[] hintData;
  private int scrollX;
  /**
   * Frames to wait before a too-wide menu label starts scrolling; update sets it to 15 on each
   * selection change.
   */
  private int scrollDelay;
  private int splashTicks;
  /**
   * When true, the language scene starts on the stored option 1 instead of row 0.
   */
  public static boolean languageSelect;
  private Image splashImage;
  private Image logoImage;
  private Image screenImage;
  /**
   * Maps a display position to a picture set id; the pictures of set s have ids s*15 to s*15+14,
   * so position 1 covers ids 75 to 89.
   */
  public static byte[] themeOrder = { 0, 5, 2, 4, 1, 3 };
  /**
   * Index into onOffLabels: 0 shows on, 1 shows off.
   */
  static int soundIndex;
  /**
   * Theme choice from option 3, kept between 0 and SaveData.score by the options screen.
   */
  private static int customTheme;
  private static String[] onOffLabels = { "开", "关" };
  /**
   * These three flags are recomputed from selectedItem on each options render and only pick text
   * colors.
   */
  private static boolean aboutSelected = false;
  private static boolean creditsSelected = false;
  private static boolean themeSelected = false;
  private static Image helpImage;
  private static Image arrowImage;
  /**
   * Page number shared by the high-score screen (0 to 5) and the help screen (0 to 6).
   */
  private static int pageIndex;
  /**
   * Pixel scroll of the high-score list; listScrollMax is recomputed by drawHighScore on each draw
   * and caps it.
   */
  private static int listScroll;
  private static int listScrollMax;
  public static int helpImageWidth;
  /**
   * Size of one frame in a four-frame arrow strip: strip width / 4 by full height.
   */
  static int arrowWidth;
  static int arrowHeight;
  /**
   * First help line on screen; the scroll keys keep it within 0 to lineCount - visibleLines.
   */
  private static int lineOffset = 0;
  private static int charsPerLine;
  private static int visibleLines;
  private static int lineCount;
  private static String helpText;
  private static String[] helpLines;
  /**
   * Seven title and body pairs; splitHelpText wraps the body of the current page.
   */
  private static String[][] helpPages = { { "游戏目的", "游戏目的是涂黑网格。本游戏只支持横屏。" }, { "涂黑规则", "网格左侧的数字表示每一行需要涂黑的格子总数。网格上方的数字表示每一列需要涂黑的格子总数。当所有的格子被涂黑后，数字会消失。" }, { "数字规则", "在行之前一个'5'表示在那一行里有5个连续的格子序列需要被涂黑。'3 2'表示在连续3个涂黑的格子序列和连续2个涂黑的格子序列之间至少有一个空格。" }, { "破解诀窍", "有一些诀窍能帮助你破解难题。如果一个10乘10的图片，行（列）上显示'10'，说明这一行(列)都要被涂黑。如果行（列）上第一个格子被涂黑了，第一个数字是'3'，那么接下来的2格也需要涂黑。'3'与这行（列）前3格相符合。这个技巧也能用于行（列）的最后3格。如果一行（列）有10个格子，7个格子需要被涂黑，你可以先涂黑最中间的4个格子。" }, { "排除格子", "你也可以排除那些肯定不被涂黑的格子。这样可以帮助你更清晰的破解难题。如果一行有3个格子需要涂黑 而且你已经找出了这3个格子，那么这一行其他的格子就可以排除了。你可以在这些格子上画叉来区别它们。" }, { "游戏控制", "使用方向键按2，4，6，8来移动光标。按5或确认键来涂黑格子。按*或#号来排除格子。" }, { "游戏简介", "还在玩传统的数独嘛？还在为对着整屏的数字而感到枯燥嘛？快来玩新奇有趣的《头脑风暴-疯狂数独大派对》这是场智慧的大考验，让你欲罢不能的益智游戏。近年欧美最流行的数独类游戏，全新的游戏规则，与众不同的新颖玩法。开动你的脑筋，解开层层马赛克，最后的胜利将呈现出意想不到的有趣图片。" } };
  public static boolean active = false;
  
  /**
   * Drops this scene's images and tables; the loop relies on images having the eight slots that
   * enter allocates.
   */
  public final void exit()
  {
    if (images != null)
    {
      for (int i = 0; i < 8; i++) {
        images[i] = null;
      }
      images = null;
    }
    this.gridInfo = null;
    this.menuData = null;
    this.hintData = null;
  }
  
  public final void render()
  {
    switch (GameScene.sceneArg)
    {
    case 0: 
      // The three checks draw in order and each repaints the whole screen, so frames 0 to 17 show
      // the logo, 18 to 35 the splash and 36 onward the title art, centered as a 104 by 61 image.
      if (this.frameCount >= 0)
      {
        GfxHelper.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -1);
        GfxHelper.drawImage(this.logoImage, GameCanvas.screenWidth - this.logoImage.getWidth() >> 1, GameCanvas.screenHeight - this.logoImage.getHeight() >> 1);
      }
      if (this.frameCount >= 18)
      {
        GfxHelper.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -1);
        GfxHelper.drawImage(this.splashImage, GameCanvas.screenWidth - this.splashImage.getWidth() >> 1, GameCanvas.screenHeight - this.splashImage.getHeight() >> 1);
      }
      if (this.frameCount >= 36)
      {
        GfxHelper.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -1);
        GfxHelper.drawImage(images[1], GameCanvas.screenWidth - 104 >> 1, GameCanvas.screenHeight - 61 >> 1);
      }
      return;
    case 1: 
      OptionsStore.beginDraw();
      OptionsStore.drawPanel(originX + 18, originY + 16, 140, 170);
      OptionsStore.drawListBox(originX + 23, originY + 21, 130, 45, 0, 1, 0);
      int x = originX + 55;
      int y = originY + 80;
      // Six options spaced 16 px apart from originY + 80; the marker icon is drawn left of the row
      // equal to selectedItem.
      for (int i = 0; i < 6; i++)
      {
        OptionsStore.drawOption(x, y, i + 1, 0);
        if (i == selectedItem) {
          OptionsStore.drawIcon(originX + 40, y, 68, 0);
        }
        y += 16;
      }
      OptionsStore.endDraw(1);
      return;
    case 2: 
      OptionsStore.beginDraw();
      OptionsStore.drawPanel(originX + 18, originY + 55, 140, 110);
      GfxHelper.graphics.setColor(0);
      GfxHelper.graphics.drawString("声音开启?", 30 + originX + 23, originY + 60, 0);
      GfxHelper.graphics.drawString("是", originX + 78, originY + 115, 0);
      GfxHelper.graphics.drawString("否", originX + 78, originY + 135, 0);
      // The marker sits at y 115 beside yes when selectedItem is 0 and at 135 beside no otherwise.
      OptionsStore.drawIcon(originX + 63, originY + (selectedItem == 1 ? 135 : 115), 68, 0);
      OptionsStore.endDraw(1);
      return;
    case 4: 
      GfxHelper.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -16777216);
      GfxHelper.drawImage(this.screenImage, 0, 0);
      GfxHelper.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      GfxHelper.graphics.setColor(16776960);
      // The prompt bar is one font line tall and is drawn with its bottom edge 20 px above the
      // screen bottom, behind the centered text.
      GfxHelper.graphics.fillRoundRect((GameCanvas.screenWidth >> 1) - 50, GameCanvas.screenHeight - 20 - GfxHelper.graphics.getFont().getHeight(), 100, GfxHelper.graphics.getFont().getHeight(), 2, 2);
      GfxHelper.graphics.setColor(0);
      GfxHelper.graphics.drawString("点击屏幕", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
      this.splashTicks += 1;
      return;
    case 5: 
      OptionsStore.beginDraw();
      OptionsStore.drawDecor(this.frameCount);
      GfxHelper.drawImage(images[1], GameCanvas.screenWidth - 220 >> 1, originY + 8);
      int offset = 0;
      // Walks menuData four bytes per entry; x and y are masked with 0xFF so values from 128 to
      // 255 stay positive, the icon byte selects a 36 px column, and sheet 3 marks the selected
      // entry instead of sheet 2.
      for (int i = 0; i < this.menuCount; i++)
      {
        int itemX = originX + (this.menuData[offset] & 0xFF);
        int itemY = originY + (this.menuData[(offset + 1)] & 0xFF);
        byte icon = this.menuData[(offset + 2)];
        int frame = i == menuIndex ? 3 : 2;
        drawFrame(itemX, itemY, 36, 36, 3);
        GfxHelper.drawRegion(images[frame], itemX, itemY, icon * 36, 0, 36, 36, 0);
        offset += 4;
      }
      // Reads the icon byte of the selected entry at menuIndex * 4 + 2; menuIndex 3 reads byte 14.
      // That icon picks which label is shown below.
      byte item = this.menuData[((menuIndex << 2) + 2)];
      int textId = 0;
      switch (item)
      {
      case 0: 
        textId = 11;
        break;
      case 1: 
        textId = 14;
        break;
      case 2: 
        textId = 13;
        break;
      case 3: 
        textId = 12;
        break;
      case 4: 
        textId = 45;
        break;
      case 5: 
        textId = 16;
        break;
      default: 
        break;
      }
      // The clip box is the width of images[4] less 4 px on each side and 16 px tall, positioned
      // 18 px above the screen bottom.
      int barX = GameCanvas.screenWidth - 98 >> 1;
      int barY = GameCanvas.screenHeight - 18;
      GfxHelper.graphics.setColor(16776960);
      GfxHelper.graphics.fillRoundRect((GameCanvas.screenWidth >> 1) - 50, GameCanvas.screenHeight - 20 - GfxHelper.graphics.getFont().getHeight(), 100, GfxHelper.graphics.getFont().getHeight(), 2, 2);
      int barWidth = GfxHelper.getImageWidth(images[4]);
      int textWidth = OptionsStore.measureText(textId);
      GfxHelper.saveClip();
      GfxHelper.graphics.clipRect(barX + 4, barY, barWidth - 8, 16);
      // text wider than the bar scrolls after a short delay
      if (textWidth > barWidth - 9)
      {
        // After the delay runs out, scrollX advances 2 px per frame and wraps to -barWidth once it
        // passes the text width, so the text re-enters from the left.
        if (this.scrollDelay > 0)
        {
          this.scrollDelay -= 1;
        }
        else
        {
          this.scrollX += 2;
          if (this.scrollX > textWidth) {
            this.scrollX = (-barWidth);
          }
        }
      }
      else {
        this.scrollX = 0;
      }
      GfxHelper.graphics.setColor(0);
      GfxHelper.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      System.out.println("textId:" + textId);
      // Labels are chosen by textId. The label for the item that opens the web launcher is drawn
      // in a separate color.
      if (textId == 11) {
        GfxHelper.graphics.drawString("开始游戏", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
      } else if (textId == 12) {
        GfxHelper.graphics.drawString("选项", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
      } else if (textId == 16) {
        GfxHelper.graphics.drawString("退出", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
      } else if (textId == 13) {
        GfxHelper.graphics.drawString("最高分", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
      } else if (textId == 45) {
        GfxHelper.graphics.drawString("帮助", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
      } else if (textId == 14) {
        GfxHelper.graphics.setColor(16711680);
        GfxHelper.graphics.drawString("更多游戏", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
      }
      GfxHelper.restoreClip();
      OptionsStore.endDraw(1);
      return;
    case 6: 
      OptionsStore.beginDraw();
      // The background is drawn 163 px wide, centered horizontally at the top of the screen, under
      // the centered heading.
      GfxHelper.drawImage(images[0], GameCanvas.screenWidth - 163 >> 1, 0);
      GfxHelper.graphics.setColor(0);
      GfxHelper.graphics.drawString("选择主题", GameCanvas.screenWidth >> 1, 1, Graphics.HCENTER | Graphics.TOP);
      drawFrame(originX + 45, originY + 40, 88, 88, 3);
      GfxHelper.drawImage(images[1], originX + 45, originY + 40);
      switch (this.themeIndex)
      {
      case 0: 
        GfxHelper.drawString("动物", GameCanvas.screenWidth / 2 - GfxHelper.graphics.getFont().stringWidth("动物") / 2, originY + 138);
        break;
      case 1: 
        GfxHelper.drawString("综合", GameCanvas.screenWidth / 2 - GfxHelper.graphics.getFont().stringWidth("动物") / 2, originY + 138);
        break;
      case 2: 
        GfxHelper.drawString("空间", GameCanvas.screenWidth / 2 - GfxHelper.graphics.getFont().stringWidth("动物") / 2, originY + 138);
        break;
      case 3: 
        GfxHelper.drawString("音乐", GameCanvas.screenWidth / 2 - GfxHelper.graphics.getFont().stringWidth("动物") / 2, originY + 138);
        break;
      case 4: 
        GfxHelper.drawString("自然", GameCanvas.screenWidth / 2 - GfxHelper.graphics.getFont().stringWidth("动物") / 2, originY + 138);
        break;
      case 5: 
        GfxHelper.drawString("体育", GameCanvas.screenWidth / 2 - GfxHelper.graphics.getFont().stringWidth("动物") / 2, originY + 138);
        break;
      default: 
        break;
      }
      // A left arrow shows only when there is an earlier theme, and a right arrow only when there
      // is a later one (index below 5).
      if (this.themeIndex > 0) {
        OptionsStore.drawIcon(originX + 15, originY + 138, 51, 0);
      }
      if (this.themeIndex < 5) {
        OptionsStore.drawIcon(originX + 176 - 24, originY + 138, 68, 0);
      }
      GfxHelper.drawString("网格完成", GameCanvas.screenWidth / 2 - GfxHelper.graphics.getFont().stringWidth("网格完成") / 2, originY + 160);
      int progressY = originY + 180;
      int progressX;
      // Draws the progress as solved count, a separator icon and the fixed total 15, centered on a
      // 45 px group.
      OptionsStore.drawNumber(progressX = GameCanvas.screenWidth - 45 >> 1, progressY, solvedCount, 2);
      OptionsStore.drawIcon(progressX + 18, progressY, 44, 2);
      OptionsStore.drawNumber(progressX + 27, progressY, 15, 2);
      OptionsStore.endDraw(3);
      return;
    case 7: 
      return;
    case 8: 
      drawHighScore();
      return;
    case 9: 
      OptionsStore.beginDraw();
      GfxHelper.graphics.setColor(0);
      GfxHelper.graphics.drawString("选项", GameCanvas.screenWidth / 2 - 20, 0, 0);
      // Option rows are drawn 26 px apart, starting 50 px below originY.
      int lineY = originY + 50;
      // While the sound row is selected, one arrow points toward the other setting: a left arrow
      // when sound is off (soundIndex 1), a right arrow when it is on.
      if (selectedItem == 0)
      {
        if (soundIndex == 1) {
          OptionsStore.drawIcon((GameCanvas.screenWidth >> 1) - 20 - 20, lineY + 16 + 20, 51, 0);
        }
        if (soundIndex == 0) {
          OptionsStore.drawIcon((GameCanvas.screenWidth >> 1) - 20 + 10 + 20, lineY + 16 + 20, 68, 0);
        }
      }
      GfxHelper.graphics.setColor(16711680);
      GfxHelper.graphics.drawString("声音", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      GfxHelper.graphics.setColor(255, 255, 255);
      lineY += 26;
      // The sound row reads GameCanvas.lastKey here during drawing: -4 turns sound off and -3
      // turns it on. Option 2 ends as 1 for off or 0 for on, and lastKey is zeroed so one press
      // acts once.
      if ((selectedItem == 0) && (GameCanvas.lastKey == -4))
      {
        soundIndex = 1;
        OptionsStore.writeOption(2, soundIndex == 1 ? 0 : 1);
        MenuManager.setSoundEnabled(false);
        OptionsStore.writeOption(2, 1);
        GameCanvas.lastKey = 0;
      }
      if ((selectedItem == 0) && (GameCanvas.lastKey == -3))
      {
        soundIndex = 0;
        OptionsStore.writeOption(2, soundIndex == 0 ? 0 : 1);
        MenuManager.setSoundEnabled(true);
        OptionsStore.writeOption(2, 0);
        GameCanvas.lastKey = 0;
      }
      GfxHelper.graphics.setColor(0);
      GfxHelper.graphics.drawString(onOffLabels[soundIndex], GameCanvas.screenWidth / 2 - 20, lineY, 0);
      lineY += 26;
      System.out.println("selectedItem ： " + selectedItem);
      if (selectedItem != 1) {
        aboutSelected = false;
      } else {
        aboutSelected = true;
      }
      if (selectedItem != 2) {
        creditsSelected = false;
      } else {
        creditsSelected = true;
      }
      if (selectedItem != 3) {
        themeSelected = false;
      } else {
        themeSelected = true;
      }
      if (!aboutSelected) {
        GfxHelper.graphics.setColor(255, 255, 255);
      } else {
        GfxHelper.graphics.setColor(0);
      }
      GfxHelper.graphics.drawString("关于", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      lineY += 26;
      if (!creditsSelected) {
        GfxHelper.graphics.setColor(255, 255, 255);
      } else {
        GfxHelper.graphics.setColor(0);
      }
      GfxHelper.graphics.drawString("制作人员", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      lineY += 26;
      GfxHelper.graphics.setColor(16711680);
      GfxHelper.graphics.drawString("自定义主题", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      GfxHelper.graphics.setColor(255, 255, 255);
      lineY += 26;
      if (!themeSelected) {
        GfxHelper.graphics.setColor(255, 255, 255);
      } else {
        GfxHelper.graphics.setColor(0);
      }
      if (customTheme == 0) {
        GfxHelper.graphics.drawString("动物", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      } else if (customTheme == 1) {
        GfxHelper.graphics.drawString("综合", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      } else if (customTheme == 2) {
        GfxHelper.graphics.drawString("空间", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      } else if (customTheme == 3) {
        GfxHelper.graphics.drawString("音乐", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      } else if (customTheme == 4) {
        GfxHelper.graphics.drawString("自然", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      } else if (customTheme == 5) {
        GfxHelper.graphics.drawString("体育", GameCanvas.screenWidth / 2 - 20, lineY, 0);
      }
      // On the theme row, -3 steps back with a floor of 0 and -4 steps forward with a ceiling of
      // SaveData.score. Each press stores option 3, empties slot 0 and reloads it through
      // loadBackground before lastKey is cleared.
      if (selectedItem == 3)
      {
        if (GameCanvas.lastKey == -3)
        {
          if (--customTheme < 0) {
            customTheme = 0;
          }
          if (customTheme > -1)
          {
            OptionsStore.writeOption(3, customTheme);
            images[0] = null;
            loadBackground();
          }
          GameCanvas.lastKey = 0;
        }
        if (GameCanvas.lastKey == -4)
        {
          if (++customTheme > SaveData.score) {
            customTheme = SaveData.score;
          }
          if (customTheme <= SaveData.score)
          {
            OptionsStore.writeOption(3, customTheme);
            images[0] = null;
            loadBackground();
          }
          GameCanvas.lastKey = 0;
        }
        // Arrows appear only on sides where another step is possible within 0 to SaveData.score.
        if (customTheme > 0) {
          OptionsStore.drawIcon(48, lineY, 51, 0);
        }
        if (customTheme < SaveData.score) {
          OptionsStore.drawIcon(GameCanvas.screenWidth - 70, lineY, 68, 0);
        }
      }
      OptionsStore.endDraw(3);
      return;
    case 10: 
      drawHelp();
      return;
    case 11: 
      OptionsStore.beginDraw();
      OptionsStore.drawPanel(originX + 9, originY + 45, 158, 130);
      GfxHelper.graphics.setColor(0);
      GfxHelper.graphics.drawString("确定要退出游戏？", 20 + originX + 14, originY + 50, 0);
      GfxHelper.graphics.drawString("是", originX + 69, originY + 130, 0);
      GfxHelper.graphics.drawString("否", originX + 69, originY + 150, 0);
      // selectedItem 0 puts the marker beside yes at y 130; enter starts this prompt on 1, beside
      // no.
      OptionsStore.drawIcon(originX + 49, originY + (selectedItem == 0 ? 130 : 150), 68, 0);
      OptionsStore.endDraw(1);
      return;
    case 12: 
      drawAbout();
      return;
    case 13: 
      OptionsStore.beginDraw();
      GfxHelper.drawImage(images[0], GameCanvas.screenWidth - 163 >> 1, 0);
      GfxHelper.graphics.setColor(0);
      GfxHelper.graphics.drawString("选择你的图片", GameCanvas.screenWidth >> 1, 1, Graphics.HCENTER | Graphics.TOP);
      drawGrid();
      int pictureId;
      // Field 0 of the cursor's entry is the picture id. Its best value is printed with four
      // digits, and a nonzero value also unlocks the preview.
      int value = OptionsStore.getBest(pictureId = getCell(cursor, 0));
      int previewX = originX + 102;
      int previewY = originY + 34;
      OptionsStore.drawNumber(originX + 12, originY + 38, value, 4);
      drawFrame(previewX, previewY, 66, 66, 3);
      GfxHelper.drawImage(images[3], previewX, previewY);
      // images[2] is reloaded only when the id differs from OptionsStore.lastPicture; setCursor
      // puts -1 there, so any cursor move forces a reload. The preview is animated from
      // frameCount, which setCursor also resets.
      if (value != 0)
      {
        int tile = getCell(cursor, 1);
        if (OptionsStore.lastPicture != pictureId) {
          // Picture images use resource id pictureId + 47; picture 75 loads resource 122.
          images[2] = ResourceLoader.getImage(pictureId + 47);
        }
        OptionsStore.drawPicture(previewX + 2, previewY + 2, images[2], tile, this.frameCount, 4, pictureId, false);
      }
      OptionsStore.endDraw(3);
      return;
    case 14: 
      drawAbout();
      return;
    case 15: 
      drawCredits();
      return;
    case 31: 
      drawReturnPrompt();
      break;
    default: 
      break;
    }
  }
  
  private static void loadBackground()
  {
    images[0] = OptionsStore.loadImageById(9);
  }
  
  /**
   * Draws the shadow behind an item at x,y. The first rectangle spans x+4 to x+w+2 and y+3 to
   * y+h+3, and the second spans x+3 to x+w+3 and y+4 to y+h+2. Together they make a w by h box,
   * offset 3 px right and down, with its four corner pixels missing. The color follows option 3,
   * and the default branch covers 0 and any value outside 1 to 5.
   */
  private static void drawFrame(int x, int y, int w, int h, int shadowOffset)
  {
    int color;
    switch (OptionsStore.readOption(3))
    {
    case 1: 
      color = -7323584;
      break;
    case 2: 
      color = -11449461;
      break;
    case 3: 
      color = -11974327;
      break;
    case 4: 
      color = -12616653;
      break;
    case 5: 
      color = -9861995;
      break;
    default: 
      color = -8492746;
    }
    GfxHelper.fillRect(x + 3 + 1, y + 3, w - 2, h, color);
    GfxHelper.fillRect(x + 3, y + 3 + 1, w, h - 2, color);
  }
  
  /**
   * If title.png fails to load, slot 1 stays as enter left it. Slots 2 and 3 are frames 0 and 1 of
   * resource 10, used as the normal and selected menu icon sheets. Slot 4 gives the label bar
   * width.
   */
  private static void loadTitleImages()
  {
    try
    {
      images[1] = Image.createImage("/title.png");
    }
    catch (Exception e) {}
    images[2] = OptionsStore.loadFramed(10, 2, 0);
    images[3] = OptionsStore.loadFramed(10, 2, 1);
    images[4] = OptionsStore.loadImageById(11);
  }
  
  public final void enter()
  {
    OptionsStore.initOptions();
    originX = GameCanvas.screenWidth - 176 >> 1;
    originY = GameCanvas.screenHeight - 220 >> 1;
    // A fresh array each time drops the previous scene's image references before the new scene
    // loads its own.
    images = new Image[8];
    switch (GameScene.sceneArg)
    {
    case 0: 
      images[1] = ResourceLoader.getImage(7);
      try
      {
        this.splashImage = Image.createImage("/sp.png");
        this.logoImage = Image.createImage("/mo.png");
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return;
      }
      break;
    case 1: 
      if (languageSelect)
      {
        selectedItem = OptionsStore.readOption(1);
        break;
      }
      selectedItem = 0;
      return;
    case 2: 
      this.logoImage = null;
      this.splashImage = null;
      selectedItem = OptionsStore.readOption(2);
      return;
    case 4: 
      try
      {
        this.screenImage = Image.createImage("/screen.png");
      }
      catch (Exception e) {}
      ResourceLoader.getImageWithPalette(11, "P5");
      this.splashTicks = 0;
      return;
    case 5: 
      loadTitleImages();
      OptionsStore.resetPicture();
      this.menuCount = 6;
      // Table 150 supplies the six four-byte menu entries that render and update index by
      // menuIndex * 4.
      this.menuData = ResourceLoader.getBytes(150);
      this.scrollX = 0;
      this.scrollDelay = 0;
      GameCanvas.menu.openScreen(0);
      return;
    case 6: 
      loadBackground();
      setLevel(0);
      return;
    case 7: 
      String link = GameCanvas.getAppProperty("WAP-LINK");
      // A missing WAP-LINK property is treated as empty, so only the exact value NO selects the
      // no-link image and flag 1.
      if (link == null) {
        link = "";
      }
      String file;
      if (link.equals("NO"))
      {
        GameScene.sceneFlags = 1;
        file = "NoWapLink1.png";
      }
      else
      {
        GameScene.sceneFlags = 0;
        file = "WapLink1.png";
      }
      images[1] = ResourceLoader.loadImage(file);
      return;
    case 8: 
      // Loads the arrow strip and resets the page and scroll, so the high scores open on the first
      // theme at the top.
      arrowWidth = GfxHelper.getImageWidth(arrowImage = OptionsStore.loadImageById(160)) / 4;
      arrowHeight = GfxHelper.getImageHeight(arrowImage);
      pageIndex = 0;
      listScroll = 0;
      listScrollMax = 0;
      return;
    case 9: 
      loadBackground();
      this.hintData = new byte[12];
      this.hintData[0] = 32;
      this.hintData[1] = OptionsStore.readOption(2);
      this.hintData[2] = 2;
      this.hintData[3] = 33;
      this.hintData[4] = 36;
      this.hintData[5] = OptionsStore.readOption(1);
      this.hintData[6] = 6;
      this.hintData[7] = 1;
      this.hintData[8] = 35;
      this.hintData[9] = OptionsStore.readOption(3);
      this.hintData[10] = 6;
      this.hintData[11] = 19;
      // Byte 10 starts at 1, and each of the first five themes in themeOrder with all 15 pictures
      // solved overwrites it. The last passing check wins, so it ends as that position + 2: if
      // positions 0 and 1 are complete, it ends as 3.
      this.hintData[10] = 1;
      if (OptionsStore.countSolved(themeOrder[0]) == 15) {
        this.hintData[10] = 2;
      }
      if (OptionsStore.countSolved(themeOrder[1]) == 15) {
        this.hintData[10] = 3;
      }
      if (OptionsStore.countSolved(themeOrder[2]) == 15) {
        this.hintData[10] = 4;
      }
      if (OptionsStore.countSolved(themeOrder[3]) == 15) {
        this.hintData[10] = 5;
      }
      if (OptionsStore.countSolved(themeOrder[4]) == 15) {
        this.hintData[10] = 6;
      }
      byte theme;
      // If the stored theme is above SaveData.score, the score is raised to it and saved, so the
      // options theme range always includes the current choice.
      customTheme = theme = OptionsStore.readOption(3);
      if (theme > SaveData.score)
      {
        SaveData.score = theme;
        SaveData.save();
      }
      return;
    case 10: 
      initHelp();
      return;
    case 11: 
      selectedItem = 1;
      return;
    case 12: 
      initScrollScreen();
      return;
    case 13: 
      loadBackground();
      images[3] = ResourceLoader.getImage(0);
      images[4] = OptionsStore.loadFramed(1, 2, 0);
      images[5] = OptionsStore.loadFramed(1, 2, 1);
      // Option 0 holds the set id written by startLevel. The set loads picture sheet set + 41 and
      // layout bytes set + 152.
      int set = OptionsStore.readOption(0);
      images[1] = ResourceLoader.getImage(set + 41);
      byte[] data = ResourceLoader.getBytes(set + 152);
      // The layout bytes are a count followed by three bytes per picture: size, source x and
      // source y. Ids run from set * 15, so set 5 fills ids 75 to 89. The 120 ints hold 15 entries
      // of 8.
      this.gridInfo = new int[120];
      byte count = data[0];
      int id = set * 15;
      int src = 1;
      int dst = 0;
      for (int i = 0; i < count; i++)
      {
        this.gridInfo[dst] = id;
        this.gridInfo[(dst + 1)] = data[src];
        this.gridInfo[(dst + 2)] = data[(src + 1)];
        this.gridInfo[(dst + 3)] = data[(src + 2)];
        this.gridInfo[(dst + 4)] = OptionsStore.getBest(id);
        src += 3;
        dst += 8;
        id++;
      }
      // A negative solved count is treated as 0.
      if ((solvedCount = OptionsStore.countSolved(OptionsStore.readOption(0))) < 0) {
        solvedCount = 0;
      }
      // A finished set starts the cursor at 0; otherwise it starts at index solvedCount, e.g. 4
      // solved puts it on the fifth picture.
      if (solvedCount == 15)
      {
        setCursor(0);
        break;
      }
      setCursor(solvedCount);
      return;
    case 14: 
      initScrollScreen();
      return;
    case 15: 
      // Same setup as initScrollScreen, for the credits scene.
      PuzzleScreen.panelX = (GameCanvas.screenWidth - 176 >> 1);
      PuzzleScreen.panelY = (GameCanvas.screenHeight - 220 >> 1);
      PuzzleScreen.scrollOffset = 0;
      PuzzleScreen.scrollStart = 0;
      GfxHelper.getImageWidth(PuzzleScreen.backdropImage = OptionsStore.loadImageById(160));
      GfxHelper.getImageHeight(PuzzleScreen.backdropImage);
      EntryTable.finishPending();
      break;
    default: 
      break;
    }
  }
  
  /**
   * Theme 0 always shows its own picture, resource index + 34. Any later theme shows resource 40
   * instead until the theme before it has all 15 pictures solved, matching the confirm check in
   * update.
   */
  private void setLevel(int index)
  {
    this.levelId = themeOrder[index];
    this.themeIndex = index;
    solvedCount = OptionsStore.countSolved(themeOrder[index]);
    if (index == 0)
    {
      images[1] = ResourceLoader.getImage(index + 34);
    }
    else
    {
      // a theme shows its picture only once the previous one is complete
      if (OptionsStore.countSolved(themeOrder[(index - 1)]) == 15) {
        images[1] = ResourceLoader.getImage(index + 34);
      } else {
        images[1] = ResourceLoader.getImage(40);
      }
    }
    solvedCount = OptionsStore.countSolved(themeOrder[index]);
  }
  
  private void startLevel()
  {
    OptionsStore.writeOption(0, this.levelId);
    SceneManager.switchTo(13);
  }
  
  /**
   * Entries are 8 ints wide, so index 2 field 1 reads gridInfo[17].
   */
  private int getCell(int index, int field)
  {
    return this.gridInfo[((index << 3) + field)];
  }
  
  /**
   * Moves that would leave 0 to 14 are ignored: from 2, a step of -5 gives -3 and nothing changes.
   */
  private void moveCursor(int delta)
  {
    int i = cursor + delta;
    if ((i >= 0) && (i < 15)) {
      setCursor(i);
    }
  }
  
  private void setCursor(int index)
  {
    cursor = index;
    OptionsStore.lastPicture = -1;
    this.frameCount = 0;
  }
  
  /**
   * Lays out 15 cells in three rows of five, each 24 px on a 34 px horizontal and 29 px vertical
   * pitch. A cell with a nonzero best shows its thumbnail centered, so a 16 px thumbnail sits 4 px
   * in. Other cells show icon 36, and each cell carries its index as a number icon.
   */
  private void drawGrid()
  {
    int y = originY + 107;
    int startX = originX + 8;
    int index = 0;
    for (int row = 0; row < 3; row++)
    {
      int x = startX;
      for (int col = 0; col < 5; col++)
      {
        boolean selected = index == cursor;
        drawFrame(x, y, 24, 24, 3);
        GfxHelper.drawImage(images[selected ? 5 : 4], x, y);
        int base = index << 3;
        if (this.gridInfo[(base + 4)] != 0)
        {
          int size = this.gridInfo[(base + 1)];
          int srcX = this.gridInfo[(base + 2)];
          int srcY = this.gridInfo[(base + 3)];
          GfxHelper.drawRegion(images[1], x + (24 - size >> 1), y + (24 - size >> 1), srcX, srcY, size, size, 0);
        }
        else
        {
          OptionsStore.drawIcon(x + 7, y + 4, 36, 1);
        }
        OptionsStore.drawIcon(x - 2, y - 5, index, selected ? 0 : 2);
        index++;
        x += 34;
      }
      y += 29;
    }
  }
  
  private static void drawHighScore()
  {
    int left = originX;
    int top = originY;
    GfxHelper.saveClip();
    OptionsStore.beginDraw();
    // The panel shrinks by three quarters of the arrow height; a 16 px tall arrow gives 204 - 12 -
    // 11 = 181.
    int panelHeight = 204 - arrowHeight * 3 / 4 - 11;
    OptionsStore.drawPanel(left + 10, top + 7, 156, panelHeight + 8);
    int x = left + 14;
    int y = top + 11;
    int arrowInset = arrowWidth / 3;
    // Frame 0 of the arrow strip is the left arrow and frame 1 the right arrow. The first page
    // hides the left one and page 5 hides the right one.
    switch (pageIndex)
    {
    case 0: 
      GfxHelper.drawRegion(arrowImage, x + 148 - arrowInset, y + 10, arrowWidth, 0, arrowWidth, arrowHeight, 0);
      break;
    case 1: 
    case 2: 
    case 3: 
    case 4: 
      GfxHelper.drawRegion(arrowImage, x - arrowWidth + arrowInset, y + 10, 0, 0, arrowWidth, arrowHeight, 0);
      GfxHelper.drawRegion(arrowImage, x + 148 - arrowInset, y + 10, arrowWidth, 0, arrowWidth, arrowHeight, 0);
      break;
    case 5: 
      GfxHelper.drawRegion(arrowImage, x - arrowWidth + arrowInset, y + 10, 0, 0, arrowWidth, arrowHeight, 0);
      break;
    default: 
      break;
    }
    GfxHelper.graphics.setColor(0);
    if (pageIndex == 0) {
      GfxHelper.graphics.drawString("动物最好分数", x, y, 0);
    } else if (pageIndex == 1) {
      GfxHelper.graphics.drawString("综合最好分数", x, y, 0);
    } else if (pageIndex == 2) {
      GfxHelper.graphics.drawString("空间最好分数", x, y, 0);
    } else if (pageIndex == 3) {
      GfxHelper.graphics.drawString("音乐最好分数", x, y, 0);
    } else if (pageIndex == 4) {
      GfxHelper.graphics.drawString("自然最好分数", x, y, 0);
    } else if (pageIndex == 5) {
      GfxHelper.graphics.drawString("体育最好分数", x, y, 0);
    }
    // The list starts 84 px below the heading and is clipped to the remaining panel height, 97 px
    // in the example above.
    y += 84;
    int listHeight = panelHeight - 84;
    GfxHelper.setClip(x, y, 148, listHeight);
    int rowY = y;
    int total = 0;
    int labelWidth = OptionsStore.measureText(84);
    // Centers a row of label width + 81 px inside the 148 px list.
    int indent = 148 - (labelWidth + 81) >> 1;
    for (int i = 0; i < 15; i++)
    {
      GfxHelper.graphics.drawString("网格", x + indent, rowY - listScroll, 0);
      OptionsStore.drawNumber(x + indent + labelWidth + 9, rowY - listScroll, i + 1, 0);
      OptionsStore.drawIcon(x + indent + labelWidth + 27, rowY - listScroll, 43, 0);
      int best;
      // Picture ids come from themeOrder[pageIndex] * 15 + row. A best above 0 is printed with
      // four digits; otherwise four placeholder icons fill the same space.
      if ((best = OptionsStore.getBest(themeOrder[pageIndex] * 15 + i)) > 0)
      {
        OptionsStore.drawNumber(x + indent + labelWidth + 45, rowY - listScroll, best, 4);
      }
      else
      {
        OptionsStore.drawIcon(x + indent + labelWidth + 45, rowY - listScroll, 40, 0);
        OptionsStore.drawIcon(x + indent + labelWidth + 54, rowY - listScroll, 40, 0);
        OptionsStore.drawIcon(x + indent + labelWidth + 63, rowY - listScroll, 40, 0);
        OptionsStore.drawIcon(x + indent + labelWidth + 72, rowY - listScroll, 40, 0);
      }
      rowY += 21;
      total += 21;
    }
    GfxHelper.restoreClip();
    listScrollMax = 0;
    // Fifteen rows of 21 px total 315, so a 97 px list gives listScrollMax 218. Frames 2 and 3 of
    // the strip mark that more rows lie above or below.
    if (total > listHeight)
    {
      listScrollMax = (total - listHeight);
      if (listScroll > 0) {
        GfxHelper.drawRegion(arrowImage, left + (176 - arrowWidth >> 1), top - 5, arrowWidth << 1, 0, arrowWidth, arrowHeight, 0);
      }
      if (listScroll < listScrollMax) {
        GfxHelper.drawRegion(arrowImage, left + (176 - arrowWidth >> 1), top + (204 - arrowHeight) + 5, arrowWidth * 3, 0, arrowWidth, arrowHeight, 0);
      }
    }
    OptionsStore.endDraw(2);
  }
  
  /**
   * Must run before drawHelp, which needs the arrow strip, helpLines and the line counts set here.
   */
  public static void initHelp()
  {
    helpImageWidth = GfxHelper.getImageWidth(helpImage = ResourceLoader.getImage(158));
    GfxHelper.getImageHeight(helpImage);
    pageIndex = 0;
    listScroll = 0;
    arrowWidth = GfxHelper.getImageWidth(arrowImage = OptionsStore.loadImageById(160)) / 4;
    arrowHeight = GfxHelper.getImageHeight(arrowImage);
    splitHelpText();
    lineOffset = 0;
  }
  
  /**
   * Splits the current page into fixed-width lines. A 240 px screen with 12 px wide characters
   * gives 15 characters per line. A 40-character body then gives 40 / 15 + 1 = 3 lines: characters
   * 0 to 14, 15 to 29, and 30 plus 40 % 15 = 10 more.
   */
  public static void splitHelpText()
  {
    charsPerLine = GameCanvas.screenWidth * 3 / 4 / GfxHelper.graphics.getFont().charWidth('国');
    visibleLines = GameCanvas.screenHeight * 3 / 4 / (GfxHelper.graphics.getFont().getHeight() + 2);
    lineCount = (helpText = helpPages[pageIndex][1]).length() / charsPerLine + 1;
    // visibleLines is capped at lineCount, so a short page needs no scrolling and the scroll
    // clamps below stay non-negative.
    if (visibleLines > lineCount) {
      visibleLines = lineCount;
    }
    helpLines = new String[lineCount];
    for (int i = 0; i < lineCount; i++)
    {
      if (i == lineCount - 1) {
        helpLines[i] = helpText.substring(i * charsPerLine, i * charsPerLine + helpText.length() % charsPerLine);
      } else {
        helpLines[i] = helpText.substring(i * charsPerLine, (i + 1) * charsPerLine);
      }
    }
  }
  
  /**
   * Each branch re-splits the page, because a page change alters lineCount and visibleLines, and
   * those counts bound lineOffset.
   */
  public static void handleHelpKeys()
  {
    switch (EntryTable.getLastActive())
    {
    case 3: 
    case 13: 
      if (lineOffset <= 0) {
        lineOffset = 0;
      } else {
        lineOffset -= 1;
      }
      splitHelpText();
      break;
    case 5: 
    case 15: 
      if (pageIndex > 0)
      {
        pageIndex -= 1;
        lineOffset = 0;
      }
      splitHelpText();
      break;
    case 7: 
    case 16: 
      if (pageIndex < helpPages.length - 1)
      {
        pageIndex += 1;
        lineOffset = 0;
      }
      splitHelpText();
      break;
    case 9: 
    case 14: 
      // With 8 lines and 5 visible, scrolling down stops once lineOffset reaches 3.
      if (lineOffset + visibleLines >= lineCount) {
        lineOffset = (lineCount - visibleLines);
      } else {
        lineOffset += 1;
      }
      splitHelpText();
      break;
    case 22: 
      helpImage = null;
      arrowImage = null;
      helpLines = null;
      // When help was opened as the puzzle overlay, back only clears that flag; otherwise it
      // returns to the title menu, scene 5.
      if (PuzzleScreen.showingHelp)
      {
        PuzzleScreen.showingHelp = false;
        return;
      }
      SceneManager.switchTo(5);
      break;
    default: 
      break;
    }
  }
  
  /**
   * The side arrows hide on the first and last page. The up and down arrows show only when lines
   * lie above or below the visible window.
   */
  public static void drawHelp()
  {
    GfxHelper.saveClip();
    OptionsStore.beginDraw();
    GfxHelper.graphics.setColor(0);
    if (pageIndex != 0) {
      GfxHelper.drawRegion(arrowImage, 2, GameCanvas.screenHeight - arrowHeight >> 1, 0, 0, arrowWidth, arrowHeight, 0);
    }
    if (pageIndex != 6) {
      GfxHelper.drawRegion(arrowImage, GameCanvas.screenWidth - 2 - arrowWidth, GameCanvas.screenHeight - arrowHeight >> 1, arrowWidth, 0, arrowWidth, arrowHeight, 0);
    }
    GfxHelper.graphics.setColor(0);
    GfxHelper.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    GfxHelper.drawString(helpPages[pageIndex][0], GameCanvas.screenWidth - GfxHelper.graphics.getFont().stringWidth(helpPages[pageIndex][0]) >> 1, GameCanvas.screenHeight / 16);
    if (lineOffset > 0) {
      GfxHelper.drawRegion(arrowImage, GameCanvas.screenWidth - arrowWidth >> 1, 2, arrowWidth << 1, 0, arrowWidth, arrowHeight, 0);
    }
    if (lineOffset + visibleLines < lineCount) {
      GfxHelper.drawRegion(arrowImage, GameCanvas.screenWidth - arrowWidth >> 1, GameCanvas.screenHeight - arrowHeight, arrowWidth * 3, 0, arrowWidth, arrowHeight, 0);
    }
    int k = 0;
    // Draws visibleLines lines starting at lineOffset, one font height apart, from 3/16 of the
    // screen height and 1/8 of the width.
    for (int j = lineOffset; j < lineOffset + visibleLines; j++)
    {
      GfxHelper.drawString(helpLines[j], GameCanvas.screenWidth / 8, 3 * GameCanvas.screenHeight / 16 + k * GfxHelper.graphics.getFont().getHeight());
      k++;
    }
    GfxHelper.restoreClip();
    OptionsStore.endDraw(2);
  }
  
  /**
   * Input 22 closes the puzzle info overlay; input 23 leaves for the title menu.
   */
  public static void handleReturnKeys()
  {
    switch (EntryTable.getLastActive())
    {
    case 22: 
      PuzzleScreen.showingInfo = false;
      break;
    case 23: 
      SceneManager.switchTo(5);
      return;
    default: 
      break;
    }
  }
  
  public static void drawReturnPrompt()
  {
    OptionsStore.beginDraw();
    GfxHelper.graphics.setColor(0);
    GfxHelper.graphics.drawString("回主菜单？", 40 + originX + 14, originY + 50, 0);
    GfxHelper.graphics.drawString("是", 0, GameCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    GfxHelper.graphics.drawString("否", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
  }
  
  /**
   * Centers the panel on the 176 by 220 layout, zeroes the scroll and loads image 160 as the
   * backdrop.
   */
  private static void initScrollScreen()
  {
    PuzzleScreen.panelX = (GameCanvas.screenWidth - 176 >> 1);
    PuzzleScreen.panelY = (GameCanvas.screenHeight - 220 >> 1);
    PuzzleScreen.scrollOffset = 0;
    PuzzleScreen.scrollStart = 0;
    GfxHelper.getImageWidth(PuzzleScreen.backdropImage = OptionsStore.loadImageById(160));
    GfxHelper.getImageHeight(PuzzleScreen.backdropImage);
    EntryTable.finishPending();
  }
  
  /**
   * Up moves scrollOffset by 16 with a floor of 0, and down moves it by 16 with a ceiling of 0.
   * Back releases the backdrop and returns to options, scene 9.
   */
  private static void handleScrollKeys()
  {
    switch (EntryTable.getLastActive())
    {
    case 3: 
    case 13: 
      if (PuzzleScreen.scrollOffset > 0) {
        PuzzleScreen.scrollOffset -= 16;
      }
      if (PuzzleScreen.scrollOffset < 0) {
        PuzzleScreen.scrollOffset = 0;
      }
      break;
    case 9: 
    case 14: 
      if (PuzzleScreen.scrollOffset < 0) {
        PuzzleScreen.scrollOffset += 16;
      }
      if (PuzzleScreen.scrollOffset >= 0) {
        PuzzleScreen.scrollOffset = 0;
      }
      break;
    case 22: 
      EntryTable.finishPending();
      PuzzleScreen.backdropImage = null;
      SceneManager.switchTo(9);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Prints fixed lines down the left edge, 20 px apart from y 20.
   */
  private static void drawAbout()
  {
    String[] lines = { "示例游戏", "工作室", "客服电话 ： ", "00000000000", "EMAIL：", "support@studio.example", " ", " " };
    OptionsStore.beginDraw();
    GfxHelper.graphics.setColor(0);
    for (int i = 0; i < lines.length; i++) {
      GfxHelper.drawString(lines[i], 0, i * 20 + 20);
    }
    OptionsStore.endDraw(2);
  }
  
  /**
   * Uses the same layout as drawAbout.
   */
  private static void drawCredits()
  {
    String[] lines = { "制作人 John Doe", "产品经理Jane Roe", "游戏开发 Sam Taylor", "游戏美工 Alex Kim", "游戏策划 Chris Lee", "游戏音乐 Pat Morgan" };
    OptionsStore.beginDraw();
    GfxHelper.graphics.setColor(0);
    for (int i = 0; i < lines.length; i++) {
      GfxHelper.drawString(lines[i], 0, i * 20 + 20);
    }
    OptionsStore.endDraw(2);
  }
  
  public final void update()
  {
    switch (GameScene.sceneArg)
    {
    case 0: 
      // The splash ends once frameCount passes 45, moving on to the sound prompt, scene 2.
      if ((this.frameCount >= 16) && (this.frameCount > 45)) {
        SceneManager.switchTo(2);
      }
      break;
    case 1: 
      switch (EntryTable.getLastActive())
      {
      // Inputs 3 and 13 move up and 9 and 14 move down in the list screens, and 6, 17 and 23
      // confirm.
      case 3: 
      case 13: 
        if (selectedItem > 0) {
          selectedItem -= 1;
        }
        break;
      case 6: 
      case 17: 
      case 23: 
        // The chosen language row is stored in option 1 before the sound prompt opens.
        OptionsStore.writeOption(1, selectedItem);
        SceneManager.switchTo(2);
        break;
      case 9: 
      case 14: 
        if (selectedItem < 5) {
          selectedItem += 1;
        }
        break;
      default: 
        break;
      }
      break;
    case 2: 
      switch (EntryTable.getLastActive())
      {
      case 3: 
      case 13: 
        selectedItem = 0;
        break;
      case 6: 
      case 17: 
      case 23: 
        // Option 2 becomes 0 for yes and 1 for no; the same choice turns sound on or off at once.
        OptionsStore.writeOption(2, selectedItem == 0 ? 0 : 1);
        MenuManager.setSoundEnabled(selectedItem == 0);
        SceneManager.switchTo(4);
        break;
      case 9: 
      case 14: 
        selectedItem = 1;
        break;
      default: 
        break;
      }
      break;
    case 4: 
      MenuManager.setSoundEnabled(selectedItem == 0);
      switch (EntryTable.getLastActive())
      {
      case 6: 
      case 17: 
        this.screenImage = null;
        SceneManager.switchTo(5);
        break;
      default: 
        break;
      }
      break;
    case 5: 
      switch (EntryTable.getLastActive())
      {
      case 3: 
      case 13: 
        // The menu moves as two columns: up and down step by 2 and left and right by 1. From index
        // 4, down is refused because 4 < 6 - 2 fails. Each move restarts the label at scrollX 0
        // behind a 15-frame delay.
        if (menuIndex >= 2)
        {
          menuIndex -= 2;
          this.scrollX = 0;
          this.scrollDelay = 15;
        }
        break;
      case 5: 
      case 15: 
        if (menuIndex > 0)
        {
          menuIndex -= 1;
          this.scrollX = 0;
          this.scrollDelay = 15;
        }
        break;
      case 6: 
      case 17: 
      case 23: 
        int offset = menuIndex << 2;
        byte target;
        // Byte 3 of an entry is its target scene. Target 7 starts a WebLauncher thread instead and
        // stays on the menu.
        if ((target = this.menuData[(offset + 3)]) != 7)
        {
          GameCanvas.menu.reset();
          SceneManager.switchTo(target);
          break;
        }
        new Thread(new WebLauncher(this)).start();
        break;
      case 7: 
      case 16: 
        if (menuIndex < this.menuCount - 1)
        {
          menuIndex += 1;
          this.scrollX = 0;
          this.scrollDelay = 15;
        }
        break;
      case 9: 
      case 14: 
        if (menuIndex < this.menuCount - 2)
        {
          menuIndex += 2;
          this.scrollX = 0;
          this.scrollDelay = 15;
        }
        break;
      default: 
        break;
      }
      break;
    case 6: 
      switch (EntryTable.getLastActive())
      {
      case 5: 
      case 15: 
        if (this.themeIndex > 0) {
          setLevel(this.themeIndex - 1);
        }
        break;
      case 6: 
      case 17: 
      case 23: 
        // Confirming a theme whose predecessor is not fully solved does nothing, so locked themes
        // can be browsed but not started.
        if ((this.themeIndex != 0) && (OptionsStore.countSolved(themeOrder[(this.themeIndex - 1)]) != 15)) {
          break;
        }
        startLevel();
        break;
      case 7: 
      case 16: 
        if (this.themeIndex < 5) {
          setLevel(this.themeIndex + 1);
        }
        break;
      case 22: 
        SceneManager.switchTo(5);
        break;
      default: 
        break;
      }
      break;
    case 7: 
      // Opens the WAP-LINK address. A result of 0 switches to scene 128, and the application is
      // destroyed after the call whatever it returns.
      GameCanvas.pauseOnHide = true;
      String link = GameCanvas.getAppProperty("WAP-LINK");
      switch (GameCanvas.openLink(link))
      {
      case 0: 
        SceneManager.switchTo(128);
        break;
      default: 
        break;
      }
      GameCanvas.app.destroyApp(true);
      break;
    case 8: 
      switch (EntryTable.getLastActive())
      {
      case 3: 
      case 13: 
        if (listScroll > 0) {
          listScroll -= 16;
        }
        if (listScroll < 0) {
          listScroll = 0;
        }
        break;
      case 5: 
      case 15: 
        if (pageIndex > 0)
        {
          pageIndex -= 1;
          listScroll = 0;
        }
        break;
      case 7: 
      case 16: 
        if (pageIndex < 5)
        {
          pageIndex += 1;
          listScroll = 0;
        }
        break;
      case 9: 
      case 14: 
        if (listScroll < listScrollMax) {
          listScroll += 16;
        }
        // Down clamps at listScrollMax: with a maximum of 218, a press from 208 goes to 224 and is
        // cut back to 218.
        if (listScroll >= listScrollMax) {
          listScroll = listScrollMax;
        }
        break;
      case 22: 
        arrowImage = null;
        SceneManager.switchTo(5);
        break;
      default: 
        break;
      }
      break;
    case 9: 
      switch (EntryTable.getLastActive())
      {
      case 3: 
      case 13: 
        if (selectedItem > 0) {
          selectedItem -= 1;
        }
        break;
      case 9: 
      case 14: 
        if (selectedItem < 3) {
          selectedItem += 1;
        }
        break;
      case 17: 
      case 23: 
        // Confirm opens about (14) for row 1 and credits (15) for row 2. Every other row, and
        // back, returns to the title menu.
        if (selectedItem == 1)
        {
          SceneManager.switchTo(14);
          break;
        }
        if (selectedItem == 2)
        {
          SceneManager.switchTo(15);
          break;
        }
        SceneManager.switchTo(5);
        break;
      case 22: 
        SceneManager.switchTo(5);
        break;
      default: 
        break;
      }
      break;
    case 10: 
      handleHelpKeys();
      break;
    case 11: 
      GameCanvas.showSplash = true;
      break;
    case 12: 
      handleScrollKeys();
      break;
    case 13: 
      switch (EntryTable.getLastActive())
      {
      case 3: 
      case 13: 
        moveCursor(-5);
        break;
      case 5: 
      case 15: 
        moveCursor(-1);
        break;
      case 6: 
      case 17: 
      case 23: 
        // The chosen picture id goes into option 1 before switching to scene 64.
        OptionsStore.writeOption(1, getCell(cursor, 0));
        SceneManager.switchTo(64);
        break;
      case 7: 
      case 16: 
        // Right is allowed only while cursor < solvedCount, so the cursor can reach the first
        // unsolved picture but no further.
        if (cursor < solvedCount) {
          moveCursor(1);
        }
        break;
      case 9: 
      case 14: 
        // Down needs cursor + 5 ≤ solvedCount: with 7 solved, cursor 2 may move to 7 but cursor 3
        // may not.
        if (cursor + 4 < solvedCount) {
          moveCursor(5);
        }
        break;
      case 22: 
        SceneManager.switchTo(6);
        break;
      default: 
        break;
      }
      break;
    case 14: 
      handleScrollKeys();
      break;
    case 15: 
      switch (EntryTable.getLastActive())
      {
      case 3: 
      case 13: 
        if (PuzzleScreen.scrollOffset > 0) {
          PuzzleScreen.scrollOffset -= 16;
        }
        if (PuzzleScreen.scrollOffset < 0) {
          PuzzleScreen.scrollOffset = 0;
        }
        break;
      case 9: 
      case 14: 
        if (PuzzleScreen.scrollOffset < 0) {
          PuzzleScreen.scrollOffset += 16;
        }
        if (PuzzleScreen.scrollOffset >= 0) {
          PuzzleScreen.scrollOffset = 0;
        }
        break;
      case 22: 
        EntryTable.finishPending();
        PuzzleScreen.backdropImage = null;
        SceneManager.switchTo(9);
        break;
      default: 
        break;
      }
      break;
    case 31: 
      handleReturnKeys();
      break;
    default: 
      break;
    }
    // Runs after every scene's handling, whichever scene is active.
    EntryTable.finishPending();
  }
  
  public static void drawStretched(Image image, int x, int y, int width)
  {
    if (image == null) {
      return;
    }
    int w = GfxHelper.getImageWidth(image);
    int h = GfxHelper.getImageHeight(image);
    // An image at least as wide as the requested width is just centered on x.
    if (w >= width)
    {
      GfxHelper.drawImage(image, x - w / 2, y);
      return;
    }
    // left half, repeated middle quarter, right quarter
    int p = w >> 2;
    // With a 40 px image and width 100, p is 10 and m is (100 - 30) / 10 = 7, and drawing starts
    // at x - 50. That draws 20 px from the left, seven 10 px copies of the slice at 20, then the
    // last 10 px: 100 px in all.
    int m = (width - p * 3) / p;
    int drawX = x - (p * 3 + m * p) / 2;
    GfxHelper.drawRegion(image, drawX, y, 0, 0, p << 1, h, 0);
    drawX += p << 1;
    for (int i = 0; i < m; i++)
    {
      GfxHelper.drawRegion(image, drawX, y, p << 1, 0, p, h, 0);
      drawX += p;
    }
    GfxHelper.drawRegion(image, drawX, y, w - p, 0, p, h, 0);
  }
}
