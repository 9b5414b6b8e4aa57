/*
 * Applies a collectible's effect to the hero on contact, chosen by the sprite's type: healing,
 * power, an extra try, or power set from the level. update maps the world position to the screen
 * each tick and tests collision with the hero; paint draws the view at the same mapped position.
 * onUpdate sets the collision box for each type, and for types 5 and 11 it also moves the sprite.
 */
import javax.microedition.lcdui.Graphics;

public class Pickup extends Sprite {
    
    /**
     * Screen coordinates from the latest paint or update.
     */
    int screenX;
    int screenY;
    
    static int MIN_OFFSET = -50;
    /**
     * Amount passed to accumulatePower by type 6.
     */
    static int POWER_BONUS = 100;
            
    public void paint(Graphics g) {
        // Mapping on every paint keeps the pickup fixed in the world as the camera moves.
        int[] point = stage.map.toScreen(getPosition());
        screenX = point[0];
        screenY = point[1];
        // A pickup without a view draws nothing, yet update still applies its effect on contact.
        if(view != null) {
            view.draw(
                    g,
                    screenX,
                    screenY);
        }
    }
    
    /**
     * Healing passes negative damage, e.g. health 10 with a maximum of 100 gives takeDamage(-80,
     * 0) and health 90.
     */
    public void update(int keyCode, int action) {
        int[] point = stage.map.toScreen(getPosition());
        screenX = point[0];
        screenY = point[1];
        // The effect applies only on contact with the hero, and dirty is then set.
        if(collidesWith(hero)) {
            // apply the effect matching this object's kind to the hero
            switch(type) {
                // Heals four fifths of the hero's maximum health, capped at that
                // maximum.
                case 5: hero.takeDamage(-hero.maxHealth*4/5, 0);  break;
                case 6: hero.accumulatePower(POWER_BONUS);  break;
                // Tries are capped at 99.
                case 11: hero.tries++; if(hero.tries > 99) hero.tries = 99; break;
                // Integer division, so levels 0 to 5 give power 1 to 3.
                case 202: hero.power = stage.context.level/2 + 1; break;
            }
            this.dirty = true;
        }
    }
    
    public void onUpdate() {
        // set the bounding box for this object's kind
        switch(type) {
            case 5:   
            case 11:
                // The two rows hold opposite corners of the box around the position, here 10 wide
                // by 8 high.
                bounds[0][0] = -5; bounds[0][1] = -4;
                bounds[1][0] = 5;  bounds[1][1] = 4;    
                // This shift adds another 8 on x each time onUpdate runs.
                setPos(getPos(0)+8,getPos(1));
                break;
            // Power pickups use a box 10 wide and 14 high.
            case 6: 
                bounds[0][0] = -5; bounds[0][1] = -7;
                bounds[1][0] = 5;  bounds[1][1] = 7;    
                break;
             // Type 202 uses a box 16 wide and 20 high.
             case 202: 
                bounds[0][0] = -8; bounds[0][1] = -10;
                bounds[1][0] = 8;  bounds[1][1] = 10;    
                // The animation index follows the level, so levels 0 to 2 select 1 and levels 3 to 5
                // select 2.
                view.setAnim(stage.context.level/3 + 1, false);
                break;
        }
    }
    
}
