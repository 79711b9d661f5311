/*
 * Models one slingshot bird as a small state machine switched by applyAction, covering aiming,
 * flight, timed hit display, reset and the slide back to the launch point. While state is 0, a
 * caller shapes the pull with applyImpulse, and release then starts the flight. Once per frame,
 * update moves a flying bird by the negated pull vector, bounces it on the ground and feeds the
 * scene's trail and collision checks. It also steps timed states such as 5 on to reset. render and
 * getBounds read the same state, and screen positions are world positions minus MapCamera's
 * scroll.
 */
package unnamed;

import com.valroto.birds.GameScene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slingshot bird. pullX and pullY hold the pull, and in flight the vector that the bird moves
 * against. state is 0 aiming, 1 flying, 5 and 6 timed, 4 reset, 8 returning.
 */
public final class Bird
  extends Actor
{
  // per bird type: score, attack power, energy
  private static int[][] TYPE_STATS = { { 2, 3, 12 }, { 2, 2, 24 }, { 4, 6, 36 } };
  // unit steps for up, down, left, right
  private static int[][] DIRECTIONS = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
  /**
   * Frames in each type's sprite strip, indexed by type like TYPE_STATS. A type outside 0..2 makes
   * the TYPE_STATS lookups in setBirdType throw ArrayIndexOutOfBoundsException.
   */
  private static int[] FRAME_COUNTS = { 2, 2, 3, 4, 5 };
  /**
   * When true, applyImpulse moves the drag offset 20 px per step instead of changing the pull, and
   * getTargetX/Y measure from the world position.
   */
  private boolean launched = false;
  private int dragX = 0;
  private int dragY = 0;
  private GameScene scene = null;
  /**
   * Frames spent in the current state. applyAction zeroes it only when the state actually changes,
   * and states 5 and 6 count it up to their limits.
   */
  private int stateTimer = 0;
  private int animTick = 0;
  /**
   * Flight frames since the last deceleration step. It wraps when it reaches getScore(), so the
   * score stat sets how many frames pass between pullY drops.
   */
  private long elapsedTicks = 0;
  
  public Bird(GameScene scene)
  {
    this.scene = scene;
    // reset only places the bird at the launch point; sprite size, hit box and stats stay unset
    // until setBirdType runs.
    reset();
  }
  
  private Image loadImage()
  {
    StringBuffer path = new StringBuffer();
    // Type 2 gives "/birds/birds2.png"; GameUtil.getImage caches by path, so calling this every
    // render does not reload the file.
    path.append("/birds/birds").append(this.type);
    return GameUtil.getImage(path.append(".png").toString());
  }
  
  public final void setBirdType(int type)
  {
    this.type = type;
    setScore(TYPE_STATS[type][0]);
    setEnergy(TYPE_STATS[type][2]);
    setAttackPower(TYPE_STATS[type][1]);
    Image image = loadImage();
    // One frame of the strip: a 60 px strip of type 0 (2 frames) gives 30 px frames.
    this.spriteHeight = image.getHeight();
    this.spriteWidth = (image.getWidth() / FRAME_COUNTS[type]);
    if (this.hitBox == null) {
      this.hitBox = new int[4];
    }
    // hitBox is an {x, y, w, h} box as intersects reads it, sized at half the frame and centred by
    // getBounds.
    this.hitBox[2] = (this.spriteWidth / 2);
    this.hitBox[3] = (this.spriteHeight / 2);
    // Starts 10 px left of the launch point on the ground; state 8 then makes update slide it onto
    // catPos.
    this.worldX = (MapCamera.catPos[0] - 10);
    this.worldY = MapCamera.groundY;
    this.pullX = (this.pullY = 0);
    applyAction((byte)8);
    setLaunched(false);
  }
  
  public final int getScreenX()
  {
    if (this.state == 0) {
      // While aiming, the bird is drawn at twice the pull: pullX = -10 draws it 20 px left of
      // worldX.
      return this.worldX + (this.pullX << 1) - MapCamera.scrollX;
    }
    return this.worldX - MapCamera.scrollX;
  }
  
  public final int getScreenY()
  {
    if (this.state == 0) {
      return this.worldY + (this.pullY << 1) - MapCamera.scrollY;
    }
    return this.worldY - MapCamera.scrollY;
  }
  
  public final int getTargetX()
  {
    // Once launched, the drag offset is measured from the scene position, not the drawn one.
    if (this.launched) {
      return this.worldX + this.dragX - MapCamera.scrollX;
    }
    if (this.dragX != 0) {
      this.dragX = 2;
    }
    return getScreenX() + this.dragX;
  }
  
  public final int getTargetY()
  {
    if (this.launched) {
      return this.worldY + this.dragY - MapCamera.scrollY;
    }
    if (this.dragY != 0) {
      this.dragY = 2;
    }
    return getScreenY() + this.dragY;
  }
  
  public final void render(Graphics graphics)
  {
    int screenX = getScreenX();
    int screenY = getScreenY();
    // Only the right edge is tested: a bird less than 10 px from the right border or past it is
    // not drawn, and animTick does not advance.
    if (!isOnScreen()) {
      return;
    }
    switch (this.state)
    {
    case -1: 
    case 4: 
      break;
    case 1: 
      GameUtil.drawRegion(graphics, loadImage(), this.spriteWidth, 0, this.spriteWidth, this.spriteHeight, 0, screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
      break;
    case 5: 
      drawHit(graphics, screenX, screenY, this.stateTimer / 2);
      break;
    case 6: 
      drawHit(graphics, screenX, screenY, this.stateTimer / 2);
      if (this.stateTimer < 5) {
        // The negated points value rises 5 px per timer step and is shown only while stateTimer is
        // below 5.
        GameUtil.drawNumber(graphics, GameUtil.getImage("/add.png"), true, -getPoints(), screenX, screenY - this.stateTimer * 5, Graphics.HCENTER | Graphics.VCENTER);
      }
      break;
    default: 
      // Other states, such as 0 and 8, alternate the first two frames every 3 calls: animTick 0..2
      // draws frame 0 and 3..5 draws frame 1.
      GameUtil.drawRegion(graphics, loadImage(), this.spriteWidth * (this.animTick / 3 % 2), 0, this.spriteWidth, this.spriteHeight, 0, screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
      break;
    }
    this.animTick += 1;
    if (this.animTick > 100) {
      this.animTick = 0;
    }
  }
  
  private boolean isOnScreen()
  {
    if (getScreenX() < Config.getInstance().getScreenWidth() - 10) {
      return true;
    }
    return false;
  }
  
  public final void update()
  {
    switch (this.state)
    {
    case 1: 
    {
      boolean decelerate = false;
      this.elapsedTicks += 1L;
      if (this.elapsedTicks >= getScore())
      {
        this.elapsedTicks = 0L;
        decelerate = true;
      }
      // getEnergy() is 0 whenever pullX is 0, so losing horizontal speed also ends the flight.
      if (((this.pullX == 0) && (this.pullY == 0)) || (getEnergy() == 0))
      {
        applyAction((byte)5);
        break;
      }
      if (decelerate)
      {
        // The bird moves by -pullY, so lowering pullY pushes the motion downward: pullY 12 with
        // attack power 3 becomes 9, and the upward step shrinks from 12 to 9 px.
        this.pullY -= getAttackPower();
        // A pullX of 0 or more is set to 0, which makes getEnergy read 0 and ends the flight on
        // the next frame.
        if (-this.pullX <= 0) {
          this.pullX = 0;
        }
      }
      if (isOnScreen()) {
        // Trail points are recorded before this frame's move, so the trail lags the bird by one
        // step.
        this.scene.addTrailPoint(getScreenX(), getScreenY());
      }
      int dx = -this.pullX;
      int dy = -this.pullY;
      this.worldX += dx;
      // Horizontal world position is clamped to 10..990.
      if (this.worldX - 10 < 0) {
        this.worldX = 10;
      } else if (this.worldX > 990) {
        this.worldX = 990;
      }
      this.worldY += dy;
      // bounce off the floor
      if (this.worldY + 10 >= MapCamera.groundY)
      {
        // Each floor contact removes half of the horizontal speed, or 1 when that half is 1 or
        // less. For example, pullX = -10 becomes -5.
        if (-this.pullX > 0)
        {
          if (dx / 2 > 1) {
            this.pullX += dx / 2;
          } else {
            this.pullX += 1;
          }
        }
        else if (this.pullX > 0)
        {
          if (dx / 2 > 1) {
            this.pullX += dx / 2;
          } else {
            this.pullX -= 1;
          }
        }
        // Pins the bird 10 px above the ground line, which is the distance the contact test uses.
        this.worldY = (MapCamera.groundY - 10);
        // Vertical speed is reversed and halved: pullY = 12 becomes -6, and 5 or less stops the
        // bounce.
        this.pullY = (Math.abs(this.pullY) <= 5 ? 0 : -(this.pullY / 2));
      }
      // The scene is asked to test collisions after every flight step, bounce included.
      this.scene.collide(this);
      break;
    }
    case 5: 
      // Timer values 0..15 count up and the next frame switches to state 4, so the hit display
      // lasts 17 updates and drawHit gets 0..8.
      if (this.stateTimer > 15)
      {
        // applyAction(4) also calls reset, restoring points and the launch position.
        applyAction((byte)4);
        break;
      }
      this.stateTimer += 1;
      break;
    case 6: 
      // State 6 runs 22 updates, then the bird returns to aiming.
      if (this.stateTimer > 20)
      {
        applyAction((byte)0);
        break;
      }
      this.stateTimer += 1;
      break;
    case 8: 
    {
      // slide back to the launch position
      boolean arrived = true;
      if (this.worldX != MapCamera.catPos[0])
      {
        arrived = false;
        // Each frame closes three quarters of the gap. A 10 px gap becomes 3, then 1, and snaps;
        // the snap also covers a 1 px gap, where 1*3/4 is 0 and the bird would never arrive.
        this.worldX += (MapCamera.catPos[0] - this.worldX) * 3 / 4;
        if (Math.abs(this.worldX - MapCamera.catPos[0]) < 3) {
          this.worldX = MapCamera.catPos[0];
        }
      }
      // Only a bird below the ground line is moved up; one at or above it counts as arrived
      // vertically.
      if (this.worldY > MapCamera.getGroundLine())
      {
        arrived = false;
        this.worldY += (MapCamera.getGroundLine() - this.worldY) * 3 / 4;
        if (Math.abs(this.worldY - MapCamera.getGroundLine()) < 3) {
          this.worldY = MapCamera.getGroundLine();
        }
      }
      if (arrived) {
        applyAction((byte)0);
      }
      break;
    }
    default: 
      break;
    }
  }
  
  public final int[] getBounds()
  {
    if (this.state == 1)
    {
      // The x and y of hitBox are rewritten in place around the drawn centre, so callers share one
      // array. Outside flight, null is returned, and intersects treats null as no hit.
      this.hitBox[0] = (getScreenX() - this.hitBox[2] / 2);
      this.hitBox[1] = (getScreenY() - this.hitBox[3] / 2);
      return this.hitBox;
    }
    return null;
  }
  
  public final int getEnergy()
  {
    // Energy reads 0 whenever pullX is 0, even while the stored energy is positive.
    return this.pullX != 0 ? super.getEnergy() : 0;
  }
  
  public final void applyImpulse(int directionIndex)
  {
    // Index 0..3 selects up, down, left or right; any other index throws.
    int[] delta = DIRECTIONS[directionIndex];
    if (this.launched)
    {
      this.dragX += delta[0] * 20;
      this.dragY += delta[1] * 20;
      return;
    }
    // Each aiming step moves the pull by 1. pullY is clamped to -30..30 and pullX to -30..0, and
    // while pullY exceeds 10, pullX is held at -6 or less; for example, pullY 11 with pullX 0
    // gives pullX -6.
    this.pullX += delta[0];
    this.pullY += delta[1];
    if (this.pullY < -30) {
      this.pullY = -30;
    } else if (this.pullY > 30) {
      this.pullY = 30;
    }
    if (this.pullX < -30) {
      this.pullX = -30;
    } else if (this.pullY > 10)
    {
      if (this.pullX > -6) {
        this.pullX = -6;
      }
    }
    else if (this.pullX > 0) {
      this.pullX = 0;
    }
  }
  
  public final boolean release()
  {
    // Releasing with zero pull is refused and returns false, leaving the bird in aiming.
    if ((this.state == 0) && (this.pullX != 0 || this.pullY != 0))
    {
      // Moving by one pull vector makes the drawn position jump from worldX + 2*pull to worldX +
      // pull as flight starts.
      this.worldX += this.pullX;
      this.worldY += this.pullY;
      applyAction((byte)1);
      return true;
    }
    return false;
  }
  
  public final byte getState()
  {
    return this.state;
  }
  
  public final void applyAction(byte action)
  {
    // Re-applying the current state keeps its timer running, while action 4 still calls reset
    // every time.
    if (this.state != action)
    {
      this.state = action;
      this.stateTimer = 0;
    }
    if (action == 4) {
      reset();
    }
  }
  
  public final boolean isLaunched()
  {
    return this.launched;
  }
  
  public final void setLaunched(boolean launched)
  {
    this.launched = launched;
    // Changing the launched flag always clears the drag offset.
    this.dragY = 0;
    this.dragX = 0;
  }
  
  public final void slowDown()
  {
    // Flight ends once getEnergy reads exactly 0, so energy 12 runs out after 6 calls.
    setEnergy(getEnergy() - 2);
  }
  
  public final void reset()
  {
    // Points go back to 10000 on each reset, and state 6 displays their negation.
    setPoints(10000);
    this.worldX = MapCamera.catPos[0];
    this.worldY = MapCamera.getGroundLine();
  }
}
