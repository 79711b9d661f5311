/*
 * Drives the game's screens as a state machine keyed on the inherited byte `state`, with one
 * switch per concern: drawButtons registers touch boxes, handleKey and handleSelection react to
 * input, render draws each frame, and update advances loading and play. Most transitions go
 * through setState, which runs any per-state setup, rebuilds the touch boxes and clears the Util
 * cache. A run usually goes from the sound choice to the main menu, then world select (29), level
 * grid (16), loading (13), play or pause (14) and the result overlay (20). Selection indexes, the
 * pause flag and resultState are shared between these switches and with MenuView.
 */
package com.valroto.birds;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Activation;
import unnamed.Platform;
import unnamed.Resources;
import unnamed.TextView;
import unnamed.Util;

/**
 * One screen object holds every state; which fields matter at a given moment depends on `state`.
 */
public final class GameScreen extends GameCanvas {

    /**
     * The constructor opens on the sound on/off screen (state 7), whose two answers both lead to
     * the main menu.
     */
    public GameScreen() {
        if (effects == null) {
            effects = new Effects();
        }
        // Prepares the effects that the main menu draws over its cover image.
        effects.init(10);

        levelData = LevelData.getInstance();
        // setState already calls drawButtons, and the explicit call below registers the boxes
        // again once menuView exists.
        setState((byte) 7);
        menuView = new MenuView(this);
        drawButtons();
    }

    /**
     * Registers the touch boxes for the current state, each tagged with the key mask that
     * handleKey tests for that action, so a tap can be handled like a key press.
     */
    public final void drawButtons() {
        // Boxes from the previous state are removed first, so only the current state's boxes can
        // respond.
        GameMidlet.getCanvas().clearTouchAreas();
        switch (state) {
            // The first two masks match the up/down branches that move menuIndex in handleKey; the
            // wide box matches the key that quits from the exit confirm.
            case 3:
                GameCanvas.addTouchArea(4112, 237, 312, 30, 30);
                GameCanvas.addTouchArea(8256, 379, 312, 30, 30);
                GameCanvas.addTouchArea(32768, 269, 307, 123, 50);
                break;
            case 14:
                if (paused) {
                    int drawX = width >> 1;
                    int drawY = 80;
                    for (int i = 0; i < pauseItems.length; i++) {
                        // One 143x41 box per pause item, centred on the item as it is drawn
                        // (drawX - 71, drawY - 20), 50 px apart from y = 80.
                        GameCanvas.addTouchArea(16416, drawX - 71, drawY - 20, 143, 41);
                        drawY += 50;
                    }
                }
                // These play-screen boxes are added whether or not the game is paused, after the
                // per-item pause boxes.
                GameCanvas.addTouchArea(1028, 160, 149, 30, 30);
                GameCanvas.addTouchArea(2304, 160, 290, 30, 30);
                GameCanvas.addTouchArea(4112, 110, 231, 30, 30);
                GameCanvas.addTouchArea(8256, 240, 231, 30, 30);
                GameCanvas.addTouchArea(16416, 155, 209, 50, 50);
                break;
            case 16: {
                int x = 87;
                int y = 42;
                // The level grid's cells are a sixth of the screen wide; with a 480 px screen each
                // box is 78 px wide and boxes start 80 px apart.
                int columnWidth = Resources.getInstance().getScreenWidth() / 6;
                // 18 levels, five per row
                for (int i = 0; i < 18; i++) {
                    GameCanvas.addTouchArea(16416, x, y, columnWidth - 2, 46);
                    // Items 4, 9 and 14 end a row, so the 18 levels fill rows of 5, 5, 5 and 3,
                    // each row 49 px below the last.
                    if (i % 5 == 4) {
                        x = 87;
                        y += 49;
                    } else {
                        x += columnWidth;
                    }
                }
                break;
            }
            case 20:
                GameCanvas.addTouchArea(32768, 127, 305, 32, 32);
                GameCanvas.addTouchArea(65536, 485, 305, 32, 32);
                break;
            case 29:
                // Each world is drawn centred on its position, so its 120x120 box is too.
                for (int i = 0; i < Stage.WORLD_POSITIONS.length; i++) {
                    GameCanvas.addTouchArea(16416,
                            Stage.WORLD_POSITIONS[i][0] - 60,
                            Stage.WORLD_POSITIONS[i][1] - 60,
                            120, 120);
                }
                break;
            // States with no boxes of their own get only the soft-key and dialog boxes.
            default:
                registerSoftKeys();
                registerDialogKeys();
                break;
        }
        // Every state, the default one included, ends with the soft-key and dialog boxes.
        registerSoftKeys();
        registerDialogKeys();
    }
    /**
     * Entry i is the row drawn from menuf.png and the action chosen in handleKey; menuIndex picks
     * which single entry is shown.
     */
    private int[] menuItems = {0, 1, 2, 3, 4};
    private int menuIndex = 0;
    /**
     * Entry i is the row drawn from pause.png and the action in the pause menu; pauseIndex is the
     * highlighted one.
     */
    private int[] pauseItems = {0, 1, 2, 3};
    private int pauseIndex = 0;
    /**
     * Only has meaning during play (state 14); the help, sound and about screens read it to know
     * whether to return to play or to the main menu.
     */
    private boolean paused = false;
    private boolean reserved = false;

    /**
     * During unpaused play, keys matching mask 16383 go straight to the game view and true is
     * returned; anything else returns false.
     */
    public final boolean handleTouch(int keys) {
        if (state == 14 & !paused) {
            if (Util.isKeyHit(keys, 16383)) {
                menuView.handleKey(keys);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies one key event to the current state; each case tests masks with Util.isKeyHit and
     * usually handles at most one key per call, in the order written.
     */
    public final void handleKey(int keys) {
        switch (state) {
            case 1:
                handleSplashKey(keys);
                break;
            case 2:
                // Any nonzero key moves from the cover screen to the story.
                if (keys != 0) {
                    setState((byte) 101);
                }
                break;
            case 3:
                // While the exit confirm is shown, only its yes and no keys are handled and menu
                // navigation is ignored.
                if (isExitConfirm()) {
                    if (Util.isKeyHit(keys, 32768)) {
                        GameMidlet.quit();
                    } else if (Util.isKeyHit(keys, 65536)) {
                        setExitConfirm(false);
                    }
                } else {
                    if (Util.isKeyHit(keys, 4112)) {
                        // Adding the length before the modulo keeps the index non-negative: from 0
                        // it gives (0 - 1 + 5) % 5 = 4, the last item.
                        menuIndex = (menuIndex - 1 + menuItems.length) % menuItems.length;
                    } else if (Util.isKeyHit(keys, 8256)) {
                        menuIndex = (menuIndex + 1) % menuItems.length;
                    } else if (Util.isKeyHit(keys, 49184)) {
                        switch (menuItems[menuIndex]) {
                            case 0:
                                // Starting the game needs activation 0; until it is activated,
                                // selecting it calls Activation.activate instead of opening world
                                // select.
                                if (!Activation.instance.isActivated(0)) {
                                    Activation.instance.activate(0, this);
                                } else {
                                    setState((byte) 29);
                                }
                                break;
                            case 1:
                                setState((byte) 7);
                                break;
                            case 2:
                                setState((byte) 4);
                                break;
                            case 3:
                                setState((byte) 5);
                                break;
                            case 4:
                                setExitConfirm(true);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case 4:
                if (Util.isKeyHit(keys, 1028)) {
                    textView.scrollUp();
                } else if (Util.isKeyHit(keys, 2304)) {
                    textView.scrollDown();
                } else if (Util.isKeyHit(keys, 65536)) {
                    textView.release();
                    // Assigning the field directly, not calling setState(14), keeps the pause menu
                    // open, because setState(14) clears paused and resets resultState.
                    if (paused) state = 14;
                    else setState((byte) 3);
                }
                break;
            case 5:
                if (Util.isKeyHit(keys, 1028)) {
                    textView.scrollUp();
                } else if (Util.isKeyHit(keys, 2304)) {
                    textView.scrollDown();
                } else if (Util.isKeyHit(keys, 65536)) {
                    setState((byte) 3);
                    textView.release();
                }
                break;
            case 7:
                // Enabling sound starts /bg.mid with -1; disabling stops playback. Either answer
                // returns the same way as the help screen.
                if (Util.isKeyHit(keys, 32768)) {
                    Resources.getSound().setEnabled(true);
                    Resources.getSound().play("/bg.mid", -1);
                    if (paused) state = 14;
                    else setState((byte) 3);
                } else if (Util.isKeyHit(keys, 65536)) {
                    Resources.getSound().setEnabled(false);
                    Resources.getSound().stop();
                    if (paused) state = 14;
                    else setState((byte) 3);
                }
                break;
            case 14:
                // While a dialog is open, keys go only to the dialog and not to the pause menu or
                // the game view.
                if (getDialogType() >= 0) {
                    if (getDialogType() == 4) {
                        if (Util.isKeyHit(keys, 49184)) {
                            // Confirming dialog type 4 clears the pause, runs setState for 20 and
                            // then 3, so the screen ends on the main menu, and only then closes
                            // the dialog.
                            setPaused(false);
                            setState((byte) 20);
                            setState((byte) 3);
                            closeDialog();
                        } else if (Util.isKeyHit(keys, 65536)) {
                            closeDialog();
                        }
                    } else if (getDialogType() == 3) {
                        if (Util.isKeyHit(keys, 49184)) {
                            // Confirming dialog type 3 passes levelIndex to menuView.load before
                            // the dialog closes.
                            menuView.load(levelIndex);
                            closeDialog();
                        } else if (Util.isKeyHit(keys, 65536)) {
                            closeDialog();
                        }
                    } else if (getDialogType() != -1) {
                        // Any other open dialog only closes on the confirm keys.
                        if (Util.isKeyHit(keys, 49184)) closeDialog();
                    }
                } else {
                    if (paused) {
                        if (Util.isKeyHit(keys, 2304)) {
                            // The pause highlight wraps at both ends: down from the last item goes
                            // to 0, up from 0 goes to the last.
                            pauseIndex = (pauseIndex == pauseItems.length - 1) ? 0 : pauseIndex + 1;
                        } else if (Util.isKeyHit(keys, 1028)) {
                            pauseIndex = (pauseIndex == 0) ? pauseItems.length - 1 : pauseIndex - 1;
                        } else if (Util.isKeyHit(keys, 16416)) {
                            switch (pauseItems[pauseIndex]) {
                                case 0:
                                    setPaused(false);
                                    break;
                                case 1:
                                    setState((byte) 7);
                                    break;
                                case 2:
                                    setState((byte) 4);
                                    break;
                                case 3:
                                    showDialog("确定要返回主菜单吗？", 4);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Unpaused, one key opens the pause menu and every other key is passed to
                        // the game view.
                        if (Util.isKeyHit(keys, 32768)) {
                            setPaused(true);
                        } else {
                            menuView.handleKey(keys);
                        }
                    }
                }
                break;
            case 15:
                if (Util.isKeyHit(keys, 65536)) {
                    // From help opened during play, backing out returns to the paused game without
                    // running setState.
                    if (paused) {
                        state = 14;
                        return;
                    }
                    setState((byte) 3);
                }
                break;
            case 16:
                if (getDialogType() == 1) {
                    if (Util.isKeyHit(keys, 32768)) {
                        closeDialog();
                    }
                } else if (Util.isKeyHit(keys, 49184)) {
                    // A score of -1 marks a locked level; an unlocked one is handed to menuView
                    // and loading starts, a locked one shows dialog type 1.
                    if (levelData.getScores()[worldIndex][levelIndex] != -1) {
                        menuView.setLevel(levelIndex);
                        setState((byte) 13);
                    } else {
                        showDialog("关卡尚未开通", 1);
                    }
                } else if (Util.isKeyHit(keys, 65536)) {
                    setState((byte) 29);
                    setChoosingLevel(false);
                } else if (Util.isKeyHit(keys, 8256)) {
                    // Both directions wrap over the 18 levels; adding 17 is one step back, so from
                    // 0 it gives 17.
                    levelIndex = (levelIndex + 1) % 18;
                } else if (Util.isKeyHit(keys, 4112)) {
                    levelIndex = (levelIndex + 17) % 18;
                }
                break;
            case 18: {
                if (Util.isKeyHit(keys, 32768)) {
                    openLink(host.getLink(), true);
                } else if (Util.isKeyHit(keys, 65536)) {
                    Platform.back();
                }
                break;
            }
            case 20:
                if (Util.isKeyHit(keys, 32768)) {
                    // resultState 1 reloads the same level; resultState 0 moves to the next level
                    // unless the last one (17) was just played.
                    if (resultState == 1) {
                        setState((byte) 13);
                    } else if (resultState == 0) {
                        // after the last level go back to the level list
                        if (levelIndex == 17) {
                            setState((byte) 16);
                            return;
                        }
                        levelIndex++;
                        menuView.setLevel(levelIndex);
                        setState((byte) 13);
                    }
                } else if (Util.isKeyHit(keys, 65536)) {
                    setState((byte) 16);
                }
                break;
            case 23:
                if (Util.isKeyHit(keys, 65536)) {
                    setState((byte) 3);
                }
                break;
            case 29:
                // setState(16) reads worldIndex to load that world's scores and stars, so the
                // world must already be chosen, as it is here.
                if (Util.isKeyHit(keys, 49184)) {
                    setState((byte) 16);
                    setChoosingLevel(true);
                    menuView.setWorld(worldIndex);
                } else if (Util.isKeyHit(keys, 4112)) {
                    // Adding 3 modulo 4 steps back through the four worlds, so from 0 it gives 3.
                    worldIndex = (worldIndex + 3) % 4;
                } else if (Util.isKeyHit(keys, 8256)) {
                    worldIndex = (worldIndex + 1) % 4;
                } else if (Util.isKeyHit(keys, 65536)) {
                    setState((byte) 3);
                    setChoosingLevel(false);
                }
                break;
            case 38:
                if (Util.isKeyHit(keys, 32768)) {
                    setState((byte) 2);
                }
                break;
            case 101:
                if (Util.isKeyHit(keys, 49184)) {
                    nextStory();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tap on a pause item, level or world first only moves the highlight to the tapped index and
     * returns false; a tap on the item already highlighted, or any other input, returns true.
     */
    public final boolean handleSelection(int keys, int index) {
        switch (state) {
            case 14:
                if (paused) {
                    if (Util.isKeyHit(keys, 16416) && pauseIndex != index) {
                        pauseIndex = index;
                        return false;
                    }
                }
                break;
            case 16:
                if (Util.isKeyHit(keys, 16416) && index != levelIndex) {
                    levelIndex = index;
                    return false;
                }
                break;
            case 29:
                if (Util.isKeyHit(keys, 16416) && index != worldIndex) {
                    worldIndex = index;
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Draws the current state into the offscreen buffer chosen by bufferMode, then copies it onto
     * the real Graphics with flushBuffer.
     */
    public final void render(Graphics g) {
        this.g = g;
        // Every draw call below uses gg, never the device Graphics passed in.
        Graphics gg = bufferMode == 0 ? frontBuffer.getGraphics() : backBuffer.getGraphics();

        switch (state) {
            case 1:
                // drawSplash reports when the splash is done; background music then starts and the
                // cover screen follows.
                if (drawSplash(gg, true)) {
                    Resources.getSound().play("/bg.mid", -1);
                    setState((byte) 2);
                }
                break;
            case 2:
                Util.drawImage(gg, Util.loadImage("/cover.png"), 0, 0, 0);
                // 显示按任意键继续
                if (Util.random(0, 3) > 0) {
                    gg.setFont(resources.getFont());
                    gg.setColor(0xff0000);
                    gg.drawString("按任意键继续", width / 2, height - 40,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }
                break;
            case 3:
                if (isExitConfirm()) {
                    drawExitConfirm(gg);
                    break;
                }
                Util.drawImage(gg, Util.loadImage("/cover.png"), 0, 0, 0);
                effects.draw(gg);
                // The main menu shows only the selected item, on a background image, with arrows
                // at the background's edges.
                int menuY = height - 35;
                Image menuBg = Util.loadImage("/fontbg.png");
                int menuX = resources.getCenterX();
                Util.drawImage(gg, menuBg, menuX, menuY, Graphics.HCENTER | Graphics.VCENTER);
                drawMenuItem(gg, menuItems[menuIndex], menuX, menuY);
                drawArrows(gg, menuX, menuY, menuBg.getWidth());
                break;
            case 4:
                drawCommonForeground(gg);
                // The help text is drawn in colour 0 on each frame, over the white set in
                // setState(4); the about screen keeps white.
                textView.setColor(0);
                textView.draw(gg);
                if (textView.canScrollDown()) {
                    Util.drawImage(gg, Util.loadImage("/xx.png"), (width >> 1) - 10, height - 2,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (textView.canScrollUp()) {
                    Util.drawImage(gg, Util.loadImage("/ss.png"), (width >> 1) + 10, height - 2,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawSoftKeys(gg, (byte) -1, (byte) 1);
                break;
            case 5:
                drawCommonForeground(gg);
                textView.draw(gg);
                if (textView.canScrollDown()) {
                    Util.drawImage(gg, Util.loadImage("/xx.png"), (width >> 1) - 10, height - 2,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (textView.canScrollUp()) {
                    Util.drawImage(gg, Util.loadImage("/ss.png"), (width >> 1) + 10, height - 2,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawSoftKeys(gg, (byte) -1, (byte) 1);
                break;
            case 7:
                drawCommonForeground(gg);
                Util.drawImage(gg, Util.loadImage("/sound.png"), width >> 1, 155,
                        Graphics.HCENTER | Graphics.TOP);
                drawSoftKeys(gg, (byte) 3, (byte) 4);
                break;
            // Loading screen: a frame image with the fill bar on top at the same y, and the
            // percentage text above it.
            case 13: {
                gg.setColor(0);
                gg.fillRect(0, 0, width, height);
                drawCommonForeground(gg);
                // 显示载入框
                Image image = Util.loadImage("/process.png");
                int frameW = image.getWidth();
                Util.drawImage(gg, image, (width - frameW) / 2, 155, 0);

                image = Util.loadImage("/process1.png");
                int barTotalW = image.getWidth();
                int x = (width - barTotalW) / 2;
                // The fill width scales with progress over barTotalW - 2 pixels. Multiplying before
                // dividing keeps the precision: with barTotalW = 102 and 50% the fill is 50 px.
                Util.drawRegion(gg, image,
                        0, 0,
                        loadProgress * (barTotalW - 2) / 100, image.getHeight(),
                        0,
                        x, 155, 0);
                // 显示进度百分比
                gg.setColor(0xff0000);
                gg.setFont(Resources.getInstance().getFont());
                gg.drawString(loadProgress + "% 载入中。。。", width >> 1, 145,
                        Graphics.HCENTER | Graphics.BOTTOM);
                break;
            }
            case 14:
                drawPause(gg);

                if (getDialogType() >= 0) {
                    drawDialog(gg);
                }
                break;
            case 16:
                drawLevelSelect(gg);
                break;
            case 20:
                drawPause(gg);
                drawResult(gg);
                break;
            case 23:
                drawFishList(gg);
                break;
            // World select: each world image holds two frames side by side and only the right half
            // is drawn, centred on its entry in Stage.WORLD_POSITIONS.
            case 29: {
                drawCommonForeground(gg);
                int centerX = resources.getCenterX();
                Util.drawImage(gg, Util.loadImage("/gate/chooselevel.png"),
                        centerX, 10,
                        Graphics.HCENTER | Graphics.TOP);

                for (int i = 0; i < Stage.WORLD_POSITIONS.length; i++) {
                    Image worldImg = Util.loadImage("/gate/l" + i + ".png");
                    // w is half the image width, used both as the frame width and as the arrow
                    // spacing for the selected world.
                    int w = worldImg.getWidth() / 2;
                    Util.drawRegion(gg, worldImg,
                            w, 0, w, worldImg.getHeight(),
                            0,
                            Stage.WORLD_POSITIONS[i][0], Stage.WORLD_POSITIONS[i][1],
                            Graphics.HCENTER | Graphics.VCENTER);

                    if (i == worldIndex) {
                        drawArrows(gg,
                                Stage.WORLD_POSITIONS[i][0], Stage.WORLD_POSITIONS[i][1],
                                w);
                    }
                }
                drawSoftKeys(gg, (byte) 0, (byte) 1);
                break;
            }
            // Story page: the picture for storyFrame on a solid fill, with the text block
            // nextStory laid out below it.
            case 101:
                Util.fill(gg, 0x091847);
                Util.drawImage(gg, Util.loadImage("/jq" + storyFrame + ".png"),
                        resources.getCenterX(), 10,
                        Graphics.HCENTER | Graphics.TOP);
                textView.draw(gg);
                drawSoftKeys(gg, (byte) 6, (byte) -1);
                break;
            default:
                break;
        }
        // Runs for every state, including ones that drew nothing this frame.
        flushBuffer(this.g);
    }

    /**
     * Draws the fish list: 10 fish in a panel, 4 per row, each on a dark box with its name below.
     */
    private void drawFishList(Graphics g) {
        drawCommonForeground(g);
        int fishDY = 35;
        g.setColor(0x4356a5);
        g.fillRect(10, 35, width - 10 - 10, height - 60);
        g.setColor(0x01c1b2);
        g.drawRect(10, 35, width - 10 - 10, height - 60);

        // The panel's inner width is split into 4 columns and its height into 3 rows; the first
        // fish sits half a column in from x = 15.
        int dx = (width - 15 - 15) / 4;
        int dy = (height - 60) / 3;
        int rowStartX;
        int fishDX = rowStartX = 15 + dx / 2;
        fishDY += 20;
        // fishFrame counts up each call; after it passes 100 it is set back to 0.
        if (fishFrame++ == 100) {
            fishFrame = 0;
        }
        for (int i = 0; i < 10; i++) {
            Image fish = Util.loadImage("/fish/pf" + i + ".png");
            // Each fish image has two frames side by side; fishFrame / 2 % 2 switches between them
            // every two calls.
            int fw = fish.getWidth() / 2;
            int fh = fish.getHeight();
            g.setColor(0);
            g.fillRect(fishDX - fw / 2, fishDY - fh / 2, fw, fh);
            g.setColor(0x9b5352);
            g.drawRect(fishDX - fw / 2, fishDY - fh / 2, fw, fh);
            Util.drawRegion(g, fish,
                    fw * (fishFrame / 2 % 2), 0, fw, fh,
                    0,
                    fishDX, fishDY, Graphics.HCENTER | Graphics.VCENTER);

            // fish names are stacked vertically, one row per fish
            Image names = Util.loadImage("/fish/fishname.png");
            int nameW = names.getWidth();
            // fishname.png holds the 10 names as equal rows, so row i is name i.
            int nameH = names.getHeight() / 10;
            Util.drawRegion(g, names,
                    0, nameH * i, nameW, nameH,
                    0,
                    fishDX, fishDY + 25, Graphics.HCENTER | Graphics.TOP);

            // After the 4th fish of a row the next one goes back to the first column, one row
            // lower.
            if (i % 4 == 3) {
                fishDX = rowStartX;
                fishDY += dy;
            } else {
                fishDX += dx;
            }
        }
        drawSoftKeys(g, (byte) -1, (byte) 1);
    }

    /**
     * Draws the shared background and, for help, about, state 15 and the fish list, a title row
     * from menuf.png centred at the top.
     */
    private void drawCommonForeground(Graphics g) {
        Util.drawImage(g, Util.loadImage("/commbg.png"), 0, 0, 0);
        int menuType = -1;
        switch (state) {
            case 4:
                menuType = 2;
                break;
            case 5:
                menuType = 3;
                break;
            case 15:
                menuType = 3;
                break;
            case 23:
                menuType = 2;
                break;
            default:
                break;
        }
        // States not listed keep menuType at -1 and get the background only.
        if (menuType != -1) {
            Util.drawImage(g, Util.loadImage("/fontbg.png"), width >> 1, 20, Graphics.HCENTER | Graphics.VCENTER);
            drawMenuItem(g, menuType, width >> 1, 20);
        }
    }

    /**
     * Draws the level grid for the current world using levelScores and levelStars, which
     * setState(16) fills from levelData for worldIndex.
     */
    private void drawLevelSelect(Graphics g) {
        Util.drawImage(g, Util.loadImage("/gatebj.png"), 0, 0, 0);
        Util.drawImage(g, Util.loadImage("/gate/gak.png"), resources.getCenterX(), 10, Graphics.HCENTER | Graphics.TOP);
        int stageItemW = Resources.getInstance().getScreenWidth() / 6;
        int startX = stageItemW;
        int gx = stageItemW;
        int gy = 65;
        for (int i = 0; i < 18; i++) {
            // A score other than -1 means unlocked: a frame (highlighted if selected), the level
            // number from 1 and its stars; locked levels get gk2 only.
            if (levelScores[i] != -1) {
                if (levelIndex == i) {
                    Util.drawImage(g, Util.loadImage("/gate/gk1.png"),
                            gx, gy + 5,
                            Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    Util.drawImage(g, Util.loadImage("/gate/gk0.png"),
                            gx, gy + 5,
                            Graphics.HCENTER | Graphics.VCENTER);
                }

                Util.drawNumber(g, Util.loadImage("/other/other7.png"), false, i + 1,
                        gx, gy,
                        Graphics.HCENTER | Graphics.VCENTER);

                // Stars sit 10 px apart starting 10 px left of the cell centre, so three stars
                // span gx - 10 to gx + 10.
                for (int j = 0; j < levelStars[i]; j++) {
                    Util.drawImage(g, Util.loadImage("/star.png"), gx - 10 + j * 10, gy + 19, Graphics.HCENTER | Graphics.TOP);
                }

            } else {
                Util.drawImage(g,
                        Util.loadImage("/gate/gk2.png"),
                        gx, gy,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            // The selected cell also gets an extra marker with its top-left corner at the cell
            // centre.
            if (levelIndex == i) {
                Util.drawImage(g, Util.loadImage("/gate/gate0.png"), gx, gy + 5, 0);
            }

            // Same five-per-row wrapping as the touch boxes, but rows here are 58 px apart from y
            // = 65.
            if (i % 5 == 4) {
                gx = startX;
                gy += 58;
            } else {
                gx += stageItemW;
            }
        }
        drawSoftKeys(g, (byte) 0, (byte) 1);
        drawDialog(g);
    }
    /**
     * Rows of levelData for worldIndex, set on entering state 16; levelScores uses -1 for locked.
     */
    private int[] levelScores;
    private int[] levelStars;

    /**
     * When paused, draws the pause list instead of the game; otherwise the game view draws itself,
     * with a soft key.
     */
    private void drawPause(Graphics g) {
        if (paused) {
            Util.drawImage(g, Util.loadImage("/gatebj.png"), 0, 0, 0);
            int pauseDX = width >> 1;
            int pauseDY = 80;
            for (int i = 0; i < pauseItems.length; i++) {
                boolean selected = (i == pauseIndex);
                drawPauseItem(g, pauseItems[i], selected, pauseDX, pauseDY);
                pauseDY += 50;
            }
            return;
        }
        // The game view and its soft key are drawn only when not paused.
        menuView.draw(g);
        drawSoftKeys(g, (byte) 2, (byte) -1);
    }

    /**
     * pause.png holds four equal rows, one per item; a selected item gets the fontbg1 background
     * instead of fontbg.
     */
    private static void drawPauseItem(Graphics g, int item, boolean selected, int px, int py) {
        Image pause = Util.loadImage("/pause.png");
        int pw = pause.getWidth();
        int ph = pause.getHeight() / 4;
        if (selected) {
            Util.drawImage(g, Util.loadImage("/fontbg1.png"), px, py, Graphics.HCENTER | Graphics.VCENTER);
            Util.drawRegion(g, pause, 0, item * ph, pw, ph, 0, px, py, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            Util.drawImage(g, Util.loadImage("/fontbg.png"), px, py, Graphics.HCENTER | Graphics.VCENTER);
            Util.drawRegion(g, pause, 0, item * ph, pw, ph, 0, px, py, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws the result panel over the stage background: a title row chosen by resultState, this
     * run's score and, for resultState 0, the stored score and the run's stars.
     */
    private void drawResult(Graphics g) {
        Stage.drawBackground(g);
        int centerX = resources.getCenterX();
        // 结果
        Image resultImage = Util.loadImage("/other/result.png");
        int w = resultImage.getWidth();
        // result.png has two rows; resultState 0 or 1 picks which.
        int h = resultImage.getHeight() / 2;
        Util.drawRegion(g, resultImage,
                0, resultState * h, w, h,
                0,
                centerX, 100,
                Graphics.HCENTER | Graphics.BOTTOM);

        Image scoreBanner = Util.loadImage("/banner.png");
        // The score line is centred on the banner, which starts at y = 100.
        int dy = 100 + scoreBanner.getHeight() / 2;
        Util.drawImage(g, scoreBanner, centerX, dy, Graphics.HCENTER | Graphics.VCENTER);

        // word.png has three label rows: row 1 on the banner line, row 0 one row above it and row
        // 2 one row below.
        Image wordImage = Util.loadImage("/other/word.png");
        w = wordImage.getWidth();
        h = wordImage.getHeight() / 3;
        Util.drawRegion(g, wordImage,
                0, h, w, h,
                0,
                centerX, dy,
                Graphics.RIGHT | Graphics.VCENTER);
        Util.drawNumber(g, Util.loadImage("/other/other7.png"), false,
                menuView.getScore(),
                centerX + 5, dy,
                Graphics.LEFT | Graphics.VCENTER);

        // The stored level score and the star row appear only for resultState 0.
        if (resultState == 0) {
            Util.drawRegion(g, wordImage,
                    0, 0, w, h,
                    0,
                    centerX, dy - h,
                    Graphics.RIGHT | Graphics.VCENTER);
            Util.drawNumber(g, Util.loadImage("/other/other7.png"), false,
                    levelData.getScores()[worldIndex][levelIndex],
                    centerX + 5, dy - h,
                    Graphics.LEFT | Graphics.VCENTER);
            Util.drawRegion(g, wordImage,
                    0, h + h, w, h,
                    0,
                    centerX, dy + h,
                    Graphics.RIGHT | Graphics.VCENTER);

            for (int i = 0; i < menuView.getStars(); i++) {
                Util.drawImage(g, Util.loadImage("/star.png"),
                        centerX + 5 + i * 10,
                        dy + h,
                        Graphics.LEFT | Graphics.VCENTER);
            }
        }
        // The two button images are placed at the banner's left and right edges.
        Image buttonBanner = Util.loadImage("/banner.png");
        int buttonY = dy + buttonBanner.getHeight() / 2;
        Util.drawImage(g, Util.loadImage("/other/ui0.png"),
                centerX - buttonBanner.getWidth() / 2, buttonY,
                Graphics.LEFT | Graphics.VCENTER);
        Util.drawImage(g, Util.loadImage("/other/ui1.png"),
                centerX + buttonBanner.getWidth() / 2, buttonY,
                Graphics.RIGHT | Graphics.VCENTER);
    }

    /**
     * Draws a pair of arrows w apart around (px, py); menujt.png holds the left arrow in its left
     * half and the right one in its right half.
     */
    private static void drawArrows(Graphics g, int px, int py,
                                   int w) {
        Image arrow = Util.loadImage("/menujt.png");
        // The same random offset moves both arrows inward or outward together, so they jitter
        // symmetrically from frame to frame.
        int offset = Util.random(-1, 1);
        int halfWidth = arrow.getWidth() >> 1;
        Util.drawRegion(g, arrow, 0, 0, halfWidth, arrow.getHeight(), 0,
                px - w / 2 + offset, py,
                Graphics.HCENTER | Graphics.VCENTER);
        Util.drawRegion(g, arrow, halfWidth, 0, halfWidth, arrow.getHeight(), 0,
                px + w / 2 - offset, py,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * menuf.png is cut into 7 equal rows; menuType picks the row, drawn centred on (px, py).
     */
    private static void drawMenuItem(Graphics g, int menuType, int px, int py) {
        Image menuItem = Util.loadImage("/menuf.png");
        int rowHeight = menuItem.getHeight() / 7;
        Util.drawRegion(g, menuItem, 0, rowHeight * menuType, menuItem.getWidth(), rowHeight,
                0, px, py, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Moves the story on one page and lays out its text below that page's picture.
     */
    private void nextStory() {
        storyFrame++;
        // Past the last page, storyFrame stays on the last index and the main menu opens.
        if (storyFrame >= Stage.STORY_TEXTS.length) {// 剧情结束
            storyFrame = Stage.STORY_TEXTS.length - 1;
            setState((byte) 3);
            return;
        }
        Image storyImage = Util.loadImage("/jq" + storyFrame + ".png");
        // The text box starts 25 px below the picture, 15 px from each side, and stops 20 px above
        // the bottom edge.
        textView.setText(Stage.STORY_TEXTS[storyFrame],
                resources.getFont(),
                15, storyImage.getHeight() + 25,
                width - 30, height - storyImage.getHeight() - 25 - 20,
                0);
        textView.setScrollMode((byte) 1);
        textView.setColor(0xffffff);
        textView.setStyle(0);
    }

    /**
     * Changes state and then runs the setup that state needs, rebuilds the touch boxes and clears
     * the Util cache.
     */
    public final void setState(byte newState) {
        // The field is set first because the setup below and drawButtons switch on the new state.
        state = newState;
        switch (state) {
            case 3:
                setPaused(false);
                break;
            case 4:
                // The text view is made on first use and reused for the help, about and story
                // screens.
                if (textView == null) {
                    textView = new TextView();
                }
                textView.setText(resources.getHelpText(),
                        resources.getFont(),
                        25, 45, width - 40, height - 80,
                        3);
                textView.setColor(0xffffff);
                textView.setStyle(2);
                break;
            case 5:
                if (textView == null) {
                    textView = new TextView();
                }
                textView.setText(resources.getAboutText(),
                        resources.getFont(),
                        25, 45, width - 40, height - 80,
                        0);
                textView.setColor(0xffffff);
                textView.setStyle(2);
                break;
            // Each entry to loading restarts the progress count that update and render read.
            case 13:
                loadProgress = 0;
                break;
            // Entering play clears resultState and the pause flag, which is why paused returns
            // assign the field instead of calling this.
            case 14:
                resultState = -1;
                setPaused(false);
                break;
            // Takes the current world's rows, so worldIndex must be set before entering the level
            // grid.
            case 16:
                levelScores = levelData.getScores()[worldIndex];
                levelStars = levelData.getStars()[worldIndex];
                break;
            case 18:
                initLinkScreen();
                break;
            case 101:
                // Starting at -1 lets nextStory move to page 0.
                storyFrame = -1;
                nextStory();
                break;
            default:
                break;
        }
        drawButtons();
        Util.clearCache();
        System.gc();
    }

    /**
     * Called per tick; only loading and unpaused play advance anything.
     */
    public final void update() {
        switch (state) {
            case 13:
                // menuView.load gets every progress value from 0 to 100 in steps of 10: eleven
                // calls before play starts.
                menuView.load(loadProgress);

                // On the call that passes 100 the count is clamped to 100 and play begins without
                // another increment.
                if (loadProgress >= 100) {
                    loadProgress = 100;
                    setState((byte) 14);
                    return;
                }
                loadProgress += 10;
                break;
            case 14:
                if (!paused) {
                    menuView.update();
                    return;
                }
                break;
            default:
                break;
        }
    }
    private int loadProgress = 0;

    /**
     * Every pause or resume puts the highlight back on the first item and hides the exit confirm.
     */
    private void setPaused(boolean paused) {
        this.paused = paused;
        pauseIndex = 0;
        setExitConfirm(false);
    }
    /**
     * Index 0 to 17 of the selected level in the current world, read by the grid, the result
     * screen and the level checks.
     */
    private int levelIndex = 0;

    private Effects effects = null;
    /**
     * -1 outside a result; 0 or 1 picks the result row and what the confirm key does in state 20.
     */
    private int resultState = -1;

    /**
     * Set from outside before the result screen; the value decides its row and which branch
     * handleKey takes.
     */
    public final void setResultState(int resultState) {
        this.resultState = resultState;
    }

    public final int getResultState() {
        return resultState;
    }

    /**
     * Holds score and star tables indexed by world then level.
     */
    public LevelData levelData;
    private MenuView menuView;
    /**
     * Index 0 to 3 of the selected world; the handleKey steps wrap over 4 values.
     */
    private int worldIndex = 0;
    private Graphics g = null;
    /**
     * Animation counter for the fish list, running from 0 to about 100.
     */
    private int fishFrame = 0;
    /**
     * Current story page; also picks /jq<n>.png and the entry of Stage.STORY_TEXTS.
     */
    private int storyFrame = 0;

}
