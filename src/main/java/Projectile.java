import javax.microedition.lcdui.Graphics;

public class Projectile extends Sprite2 {
    
    int screenX;
    int screenY;
    
    static int MIN_OFFSET = -50;
    static int PUSH_FORCE = 100;
            
    public void paint(Graphics g) {
        int[] point = Game.menu.stage(getPosition());
        screenX = point[0];
        screenY = point[1];
        if(view != null) {
            view.draw(
                    g,
                    screenX,
                    screenY);
        }
    }
    
    public void update(int w, int h) {
        int[] point = Game.menu.stage(getPosition());
        screenX = point[0];
        screenY = point[1];
        // The effect applies only on contact with the owner, and dirty is then set.
        if(collidesWith(owner)) {
            // apply the effect matching this object's kind to the owner
            switch(frameIndex) {
                // Pushes the owner back by four fifths of its speed, so speed 10 moves it -8 on x.
                case 5: owner.move(-owner.speed*4/5, 0);  break;
                case 6: owner.push(PUSH_FORCE);  break;
                // Lives are capped at 99.
                case 11: owner.lives++; if(owner.lives > 99) owner.lives = 99; break;
                // Integer division, so health 18 gives power 10 and health 0 gives 1.
                case 202: owner.power = Game.player.health/2 + 1; break;
            }
            this.dirty = true;
        }
    }
    
    public void onUpdate() {
        // set the bounding box for this object's kind
        switch(frameIndex) {
            case 5:   
            case 11:
                // The two rows hold opposite corners of the box around the position, here 10 wide
                // by 8 high.
                frameData[0][0] = -5; frameData[0][1] = -4;
                frameData[1][0] = 5;  frameData[1][1] = 4;    
                // This shift adds another 8 on x each time onUpdate runs.
                setPos(getPos(0)+8,getPos(1));
                break;
            case 6: 
                frameData[0][0] = -5; frameData[0][1] = -7;
                frameData[1][0] = 5;  frameData[1][1] = 7;    
                break;
             case 202: 
                frameData[0][0] = -8; frameData[0][1] = -10;
                frameData[1][0] = 8;  frameData[1][1] = 10;    
                // The animation index follows player health, so health 18 selects 7 and health 0
                // selects 1.
                view.setAnimation(Game.player.health/3 + 1, false);
                break;
        }
    }
    
}
