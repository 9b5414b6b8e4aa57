/*
 * An enemy sprite run by a per-tick state machine in update, with behaviour chosen by type. Types
 * 0 and 1 fly after the hero, types 2, 3 and 7 walk on tiles, and type 4 is a boss cycling between
 * an idle state and two shot volleys. onUpdate sets bounds, health scaled by level tier, and start
 * position. Each update refreshes the screen position and runs the current state. On hero contact
 * it then decides whether this sprite is hit or attacks next tick. takeAttack turns the hero's
 * attack frames into staged damage, and state 1000 awards points and revives or finishes the
 * sprite.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster extends Sprite{

	public static Monster instance;
	public int screenX;
	public int screenY;
	
	/**
	 * level / 3, set in onUpdate and used to scale health.
	 */
	int tier;
	
	/**
	 * Added to the bounds in the screen-edge checks.
	 */
	int halfWidth = 8;
	
	/**
	 * Counts ticks inside the current window or state and is reset to 0 when that window ends;
	 * more than one branch of a state can advance it on the same tick.
	 */
	int stateTimer = 0;
	int updateCount = 0;
	
	static int respawnsLeft = 8;
	int spare;
 
	/**
	 * Static and shared: hit windows and boss attack windows end once stateTimer++ exceeds it.
	 */
	static int stateDuration = 20;
	boolean flagR = false;
	
	/**
	 * beingHit and attacking are set by the contact check at the end of update, and by the boss
	 * states, and are acted on by the states on the following tick.
	 */
	boolean attacking = false;
	boolean beingHit = false;
	
	/**
	 * Cleared during hit and attack windows and in state 1000; the movement step of the fly and
	 * walk states runs only while it is true.
	 */
	boolean canMove = true;
	/**
	 * Set for type 3 during its teleport windows; paint makes the sprite blink while it or
	 * beingHit is set.
	 */
	boolean evading = false;
	
	Vector trail;
	/**
	 * Ripple played at the hit point or, for the boss, under it. takeAttack makes a new one only
	 * when none exists or the old one has finished, so one plays at a time.
	 */
	Ripple effect = null;
	int [] oldPos = new int [2];
	int [] newPos = new int [2];
	Random random = new Random(System.currentTimeMillis());
	
	/**
	 * State values beside the plain numbers 0 (spawn wait), 1 (dispatch by type), 1000 (dead) and
	 * 1001 (type 1 waiting to revive). STATE_FLY + 1 is the rising state. STATE_BOSS + 1, + 2 and
	 * + 3 are the aimed volley, the spread volley and the wait for shots to end.
	 */
	static final int STATE_FLY = 10;	
	static final int STATE_WALK = 20;	
	static final int STATE_BOSS = 30;
	static final int STATE_ATTACK = 40;
	
	static int maxLives = 10;
	int startX;
	int startY;
	/**
	 * Screen positions for the type 3 trail; created on entering STATE_WALK, and paint appends one
	 * per frame.
	 */
	Vector history;
	
	int damageBase = 0;
	/**
	 * Hero animation frame that last dealt damage; -1 means none yet in the current hit window.
	 */
	int lastHitFrame = -1;
	/**
	 * updateFacing stores its argument here.
	 */
	int input;
	
	static boolean resetFlag = false;
	boolean flagA7 = false;
	
	int moveCounter = 0;
	int moveDistance;
	int moveOffset;
	int moveStep;

	boolean flagBJ = false;
	
	Sprite target;

	/**
	 * Most recent shot spawned by the boss volleys.
	 */
	Enemy shot;
	Enemy shotAlt;
  	/**
  	 * Set to 1 or 5 when a volley starts; the wait state goes back to STATE_BOSS once it is 0 or
  	 * less.
  	 */
  	public int phase;
  	
  	boolean flagBA = false;
  	static int deadCount = 0;
  	/**
  	 * Boss tick counter that drives the volley schedule.
  	 */
  	int tick = 0;
  	/**
  	 * Shots fired in the current volley.
  	 */
  	int shotCount = 0;
  	
  	boolean flagBQ = false;
  	
  	/**
  	 * Per-shot velocity pairs for the spread volley: shot i gets shotDx[i] and shotDy[i].
  	 */
  	int [] shotDx = {
  		-2,-2,-1,1,2,4    		
  		};
  	int [] shotDy = {
  		2, 2, 3, 3, 2, 1
  	};
  	
  	int flagBW = 0;
  	
  	// Set by a shot of this shooter when it hits the hero
  	boolean shotHit = false;

	public Monster(){
		trail = new Vector();
		
	}
	
	
	  int tryMoveX(int dx)
	  {   
		// The position is shifted right by 8 before tileAt, so a step of 256 moves the probe by
		// one unit there. Any nonzero tile blocks, including -1. Returns 1 when blocked and 0
		// after moving.
		int tx = position[0] >> 8;
		int ty = position[1] >> 8;
		
		if (stage.tileAt (tx + (dx >> 8), ty) != 0) // next tile is no good
	        {
	      
			return 1; // abort X (hit wall)
	         }
	              position[0] += dx; // X is fine, move it

		  return 0;	     
	  
	  }
	                 
	  /**
	   * Probes one step along y the same way tryMoveX does along x, and returns 1 when blocked or
	   * 0 after moving.
	   */
	  int tryMoveY(int dy)
	  {   
		int tx = position[0] >> 8;
		int ty = position[1] >> 8;
		
		int tile;
		
		
		// Unlike tryMoveX, a tile of -1 counts as open here.
		if ((tile = stage.tileAt (tx, ty + (dy >> 8))) != 0 && tile != -1) // next tile is no good
	        {          
	    
			return 1; // abort Y (hit floor/ceiling)
	         }         
	              position[1] += dy; // Y is fine, move it
	     
		  return 0;  	     

	  
	  }
	
	 public void onUpdate() {
	
		 // Example: level 7 gives tier 2, so type 0 gets health 8 + 16 = 24. Types with
		 // no case keep their earlier bounds and health.
		 tier = stage.context.level/3;
		 
		   // Always starts with facing 1, which moves -x under moveSteps but +x under
		   // moveDirected.
		   facing = 1;
		   
		   switch (type){						
		   case 0:		 		
			   bounds[0][0] = -6;
			   bounds[0][1] = -6;
			   bounds[1][0] = 6;
			   bounds[1][1] = 6;
			   health = 8+(tier*8);
			   maxHealth = 8+(tier*8);
			   break;
		   case 1:		 		
			   bounds[0][0] = -6;
			   bounds[0][1] = -6;
			   bounds[1][0] = 6;
			   bounds[1][1] = 6;
			   health = 25+(tier*25);
			   maxHealth = 25+(tier*25);
			   break;
		   case 2:
			   bounds[0][0] = -5;
			   bounds[0][1] = -7;
			   bounds[1][0] = 5;
			   bounds[1][1] = 7;
			   health = 20+(tier*20);
			   maxHealth = 20+(tier*20);
			   // Each call shifts y by 4 again.
			   setPos(getPos(0), getPos(1)+4);
			   break;
		   case 3:
			   bounds[0][0] = -5;
			   bounds[0][1] = -7;
			   bounds[1][0] = 5;
			   bounds[1][1] = 7;
			   health = 100+(tier*25);
			   maxHealth = 100+(tier*25);
			   setPos(getPos(0), getPos(1)+4);
			   break;
		   case 4:
			   bounds[0][0] = -12;
			   bounds[0][1] = -24;
			   bounds[1][0] = 12;
			   bounds[1][1] = 0;						   
			   health = 250+(tier*50);
			   maxHealth = 250+(tier*50);
			   // The boss is placed 64 to the right of the camera's x and 53 higher than where it
			   // was.
			   setPos(stage.map.cameraPos[0] + 64, getPos(1)-53);
			   break;
		   case 7:
			   bounds[0][0] = -5;
			   bounds[0][1] = -7;
			   bounds[1][0] = 5;
			   bounds[1][1] = 7;
			   health = 20+(tier*20);
			   maxHealth = 20+(tier*20);
			   setPos(getPos(0), getPos(1)+4);
			   break;
		   }
   
		     if (type != 4){       
		    	 view.setAnim(facing, true);
		     }
		     else{
		    	 // The boss shows animation 0; every other type shows the animation numbered by
		    	 // facing.
		    	 view.setAnim(0, false);
		     } 
	
  	view.nextFrame();
	 }

	int pickFrame()
	{
	   // A powerCap outside 0..3 keeps the previous damageBase. Example: powerCap 2 gives base 8,
	   // then 9, 8+18 = 26, and 8+52 = 60. The last value is returned.
	   switch (hero.powerCap)
	 	{
	    	case 0: damageBase = 0; break;
	    	case 1: damageBase = 4; break;
	    	case 2: damageBase = 8; break;
	    	case 3: damageBase = 30; break;	
		}
	   
	   int damage0 = damageBase + 1;
	   int damage1 = damageBase + (damage0 * 2);
	   int damage2 = damageBase + (damage1 * 2);
	   
	   int [] frames = {damage0, damage1, damage2};

	   return frames[2];
	
	}

	 
	  public void paint(Graphics g){
	 
		// Recomputes the screen position, so screenX and screenY match the camera at draw time.
		int [] pos = stage.map.toScreen(getPosition());
	
		screenX = pos[0];
		screenY = pos[1];
		  
		   // While hit or evading, the sprite is drawn only on odd display ticks, so it blinks. It
		   // is drawn steadily again once stateTimer reaches stateDuration - 1.
		   if ((!beingHit && !evading) || (stateTimer >= stateDuration - 1) || ((stage.context.canvas.frameCount % 2) != 0)){
			   
			   if (view != null){
				   
			
	 //draw trail
			 	   if (type == 3){
			 		   
					   // A new array per frame keeps each history entry independent of the others.
					   int [] set = new int [2];
					   
					   set[0] = screenX;
					   set[1] = screenY;
					   
					// For type 3, a null history aborts the whole paint, including the sprite
					// itself. history is created in update state 1.
					if (history == null)
						return;
					
					history.addElement(set);
					
					// remember up to 8 last positions
					if (history.size() >= 8)
						history.removeElementAt(0);
					
					int savedAnim = view.state;
					int savedFrame = view.frame;
					  
					// draw sprite at remembered positions, backwards in time
					for (int i = history.size() - 1; i >= 0; i--)
					{
						int [] s = (int [])history.elementAt(i);
						// Trail copies use animation 2 or 3, chosen by facing.
						view.setAnim((2 + facing), true);	
						view.draw(g, s[0], s[1]);
						
					}
					// The trail loop changes the flip state, so frame and state are put back
					// before the main draw.
					view.state = savedAnim;      // restore
				    view.frame = savedFrame;
				 }
			 	
			 	view.draw(g, screenX, screenY);
			 	if (effect != null){
			 		g.setClip(0, 0, 128, 128);
			 		effect.draw(g);
			 	}
		     }      
	  }
	  }

	  /**
	   * other is not used. Health may go below 0.
	   */
	  public void onHit(Sprite other, int damage) {

		  // Only records the hit and lowers health; the states react to beingHit on the next
		  // update.
		  beingHit = true;
		  health = health - damage;
		  }
	 
	 /**
	  * facing 0 moves -x and facing 1 moves +x, checking tiles one step at a time. On the first
	  * solid tile at step x it moves only x - 2. Example: distance 6 with a wall at step 3 moves
	  * 1, and a wall at step 1 moves 1 the other way. Any other facing value does not move.
	  */
	 public void advance(int distance) {
		
		 if (facing == 0){
	    	  for (int x = 1; x <= distance; x++) {
	    		
	    		  // Each probe x is cameraPos[0] + screenX, offset by the step, and uses the y of
	    		  // the world position.
	    		  int tile = stage.tileAt(stage.map.cameraPos[0] + screenX - (x), getPos(1));
	    		  if (tile != 0 && tile != -1){
	    			  
	    			  setPos(getPos(0) - x + 2, getPos(1));
	    			  
	    		  return;
	    		  }
	    		  
	    	   }
	    	  
			setPos(getPos(0) - distance, getPos(1));
		 }
		 if (facing == 1){
	    	  
			for (int x = 1; x <= distance; x++) {
	    		 
	    		  int tile = stage.tileAt(stage.map.cameraPos[0] + screenX + (x), getPos(1));
	    		  if (tile != 0 && tile != -1){
	    		  
		    		  setPos(getPos(0) + x - 2, getPos(1));
		    		
		    		  return;
	    		  }
	    		  
	    	   }
	    	 
		 setPos(getPos(0) + distance, getPos(1));
		 }
	  }
	 
	 /**
	  * Deals staged damage while the hero is in STATE_ATTACK: animation frame 0 deals damage0,
	  * frame 2 deals damage1, and frame 4 or 5 deals damage2. Each hit is also passed to
	  * hero.accumulatePower and pushes this sprite back along its facing.
	  */
	 public void takeAttack() {
		 
		 switch (hero.powerCap)
			{
			case 0:
				damageBase = 0;
				break;
			case 1:
				damageBase = 4;
				break;
			case 2:
				damageBase = 8;
				break;
			case 3:
				damageBase = 30;
				break;
			}

			// Damage per stage doubles and adds the base. Example: powerCap 1 gives 5, 14 and 32,
			// and powerCap 0 gives 1, 2 and 4.
			int damage0 = damageBase + 1;
			int damage1 = damageBase + (damage0 * 2);
			int damage2 = damageBase + (damage1 * 2);
		 
		 // lastHitFrame makes each attack stage apply once. It is reset to -1 when the hit window
		 // ends.
		 if ((hero.view.frame == 0 && (hero.state == Hero.STATE_ATTACK)) && lastHitFrame != hero.view.frame) {
			
			 lastHitFrame = hero.view.frame;

			 
				onHit(this, damage0);
				
				hero.accumulatePower(damage0);
				
				   // Types 1, 2, 3 and 7 are pushed with tile checks through advance, type 4 is
				   // not moved, and other types move without tile checks.
				   if (type == 2 || type == 7 || type ==  3 || type == 1){
				    	 
				    	 advance(6);
				     }
				   else if (type == 4){		    	 
				    	 
				       }
				   else {
				    		  
				    		  moveDirected (facing, 6);
				    	}
				   // The ripple starts at the top of the bounds, e.g. screenY 60 with bounds[0][1]
				   // -6 gives 54.
				   if (effect == null) {
				        effect 
				          = new Ripple (screenX, screenY + bounds [0][1], 1);
				        }
				      else if (effect.finished) {
				        effect 
				          = new Ripple (screenX, screenY + bounds [0][1], 1);
				      }
			 
		 }
		 if ((hero.view.frame == 2 && (hero.state == Hero.STATE_ATTACK)) && lastHitFrame != hero.view.frame) {
		
			 lastHitFrame = hero.view.frame;
			 onHit(this, damage1);
			 hero.accumulatePower(damage1);
			 
		       if (type == 2 || type == 7 || type ==  3 || type == 1){
		    	
		    	  advance(8);
		    	 
		       }
		         else if (type == 4){
		    		
		       }
		       else{
		    	   
		    	   moveDirected (facing, 6);
		       }
		      
			   if (effect == null) {
			        effect 
			          = new Ripple (screenX, screenY + bounds [0][1], 1);
			        }
			      else if (effect.finished) {
			        effect 
			          = new Ripple (screenX, screenY + bounds [0][1], 1);
			      }
			   
		 }
		 // Frames 4 and 5 count separately against lastHitFrame, so both can deal damage2 in one
		 // attack.
		 if ((hero.view.frame == 4||hero.view.frame == 5) && (hero.state == Hero.STATE_ATTACK) && lastHitFrame != hero.view.frame) {
			
			 lastHitFrame = hero.view.frame;
		 
			 onHit(this, damage2);
			 hero.accumulatePower(damage2);
			 
			 // A killing blow pushes twice as far (24 against 12). Frame 4 is never pushed.
			 if (health < 0){
				 if (type == 2 || type == 7 || type ==  3 || type == 1){
		    	   	 		    	  
					 advance(24);					  
			      }
				 else if (type == 4){
		    	
					   }
				  else{
					   
					   moveDirected (facing, 24);	
					  }
			   }
			 else{
				   if (type == 2 || type == 7 || type ==  3 || type == 1){
		    	   
					   
					   advance(12);
			  
				   }
			         
					 else if (type == 4){
			    	 
			         }
			   else{
				   
				   moveDirected (facing, 12);
				   }
			   }
			 
			 if (effect == null) {
			        effect 
			          = new Ripple (screenX, screenY + bounds [0][1], 1);
			        }
			      else if (effect.finished) {
			        effect 
			          = new Ripple (screenX, screenY + bounds [0][1], 1);
			      }
		 
		 }
		  
	 }
	 
	 /**
	  * v is only stored in input; facing changes only when the sprite reaches a screen edge.
	  */
	 public void updateFacing(int v) {
		 input = v;
		 
			// If both edges match, the left check runs last and wins with facing 0.
			if (isAtRightEdge()) {
	    		facing = 1;
	    		 view.setAnim(facing, true);	    		 	   	                		    	
	    	 }
	    	        
	    	  if (isAtLeftEdge()) {	    		 
	    		  facing = 0;
	    		  view.setAnim(facing, true);   	   	   	                		    	
	    	 }  
		    
	    } 
	 
	 /**
	  * The direction convention is the reverse of moveDirected: here 0 moves +x and 1 moves -x.
	  */
	 public void moveSteps(int dir, int steps) {
		if (dir == 0) {
			setPos(getPos(0) + steps, getPos(1));
		}

		else if (dir == 1) {
			setPos(getPos(0) - steps, getPos(1));
		}

	}
	 
		/**
		 * 1 moves +x and 0 moves -x, matching advance.
		 */
		public void moveDirected(int dir, int steps) {
			    
		if (dir == 1) {
				setPos(getPos(0) + steps, getPos(1));
		    }

			else if (dir == 0) {
			    setPos(getPos(0) - steps, getPos(1));
		    }
	   }
	 
	 /**
	  * Compares the screen y from the last update or paint, not the world position.
	  */
	 public boolean isHigh() {

		 if (screenY < 70){
		 return true;
		 }
		 else {

		 return false;
		 }
		 }
	 
	 public boolean isAtLeftEdge() {
			// Example: screenX -10 with halfWidth 8 and bounds[0][0] -6 gives -24, which is not
			// yet at -25.
			if (screenX - halfWidth + bounds[0][0] <= -25){
				//left edge of screen
			return true;
			}
			else {

			return false;
			}
			}
	 
	 public boolean isAtRightEdge() {
	    	 // Example: screenX 190 with halfWidth 8 and bounds[1][0] 6 gives 204, which is at or
	    	 // past 200.
	    	 if (screenX + halfWidth + bounds[1][0] >= 200){
	 			//right edge of screen
	    		 			    return true;
	 			    }
	 			    else {

	 			    return false;
	 			    }
	 		 }   
	 
	 public void toggleDirection() {
			// 0 and 1 swap.
			facing = (facing + 1) % 2;
		    }
	 
			/**
			 * States 0 and 1 run once at spawn: 0 waits, then 1 picks the behaviour state from
			 * type. After the switch, a dirty sprite stops. Otherwise the animation advances and
			 * hero contact sets beingHit or attacking for the next tick.
			 */
			public void update(int keyCode, int action) {
				updateCount++;
	 			
	 			// screenX and screenY are refreshed before the states run, because advance and the edge
	 			// checks read them.
	 			int [] pos = stage.map.toScreen(getPosition());
				
				screenX = pos[0];
				screenY = pos[1];
				  
				if (effect != null){
		    		 
		    		 effect.update();
		    	 }
							
			switch (state) {   

			case 0: 
				// The post-increment means the move on comes on the 22nd tick.
				if (stateTimer++ > 20 ){
		 			
		 			state = state + 1;
		 			stateTimer = 0;
		 		}
				 		
				break;
			// Any type not listed stays in this state.
			case 1:   
				
				if (type == 0) {
					
					state = STATE_FLY;
					
				}
				if (type == 1){  
					state = STATE_FLY;
					
				}
				if (type == 2 || type == 7) {
					 
					 history = new Vector();
					 state = STATE_WALK;
					
				}
				if (type == 3) {
					 
					state = STATE_WALK;
					history = new Vector();
				 
				}																		
				if (type == 4) {
					 
					state = STATE_BOSS;
					
				} 								
				break;					
			case STATE_FLY:     
				
				    updateFacing(hero.facing);
				  
				    if (beingHit || attacking){
				    	 
					 if (beingHit){
						 
					  // hero.attackDone is set on every tick of the hit window.
					  hero.attackDone = true;
					  canMove = false;			  
					  attacking = false;
					  
					  view.setAnim(facing, true);					 
					  // Called every tick of the window; lastHitFrame keeps each attack frame from
					  // dealing damage twice.
					  takeAttack();
					  
					  		// With stateDuration 20, the hit window lasts 22 ticks.
					  		if (stateTimer++ > stateDuration){
					  			
					  			Hud.sprite = null;
					  			stateTimer = 0;
					  			lastHitFrame = -1;
						  		beingHit = false; 
						  		canMove = true;
						  		
						  		// Death is checked only when the window closes, so the hit window
						  		// plays out first.
						  		if (health <= 0) {
						  			canMove = false;
						  			state = 1000;
								}
						  	}
						  }
					 else if (attacking) {
						 		// The window lasts 11 ticks, since stateTimer goes 1 to 11 before
						 		// the reset. takeDamage is called on each of them, e.g. 11 calls
						 		// of 10 for type 0.
						 		stateTimer++;
						 		  if (type == 0) {
						 			  
								 hero.takeDamage(10, 1);
								}
								else if (type == 1) {
									
									hero.takeDamage(20, 1);
								}
								
								if (stateTimer > 10){
							  			
							  			stateTimer = 0;
							  			attacking = false;
							  	}
									 
							}
					 
				 }
				  
				  if (canMove){
				  
				  // facing 0 moves +2 and facing 1 moves -2 per tick, the reverse of moveDirected.
				  moveSteps(facing, 2);
				  
			      if (collidesWith(hero)){
			     	 
			         // On contact the enemy switches to rising. It comes back to this state once
			         // isHigh is true.
			         state = STATE_FLY + 1;			    		         	 
			      }
			     
			     // Homes toward 15 above the hero at 2 per tick.
			     if(getPos(1) > hero.getPos(1) - 15){
			    
			    	 setPos(getPos(0), getPos(1) - 2);
			     }
			      else if(getPos(1) < hero.getPos(1) - 15){
				    
			    	 setPos(getPos(0), getPos(1) + 2);
				     }
				  }
				break;	
				
			// Rising state: the same hit and attack handling, but the sprite climbs 2 per tick
			// while drifting sideways.
			case STATE_FLY + 1:
				  updateFacing(hero.facing);				  				  			  
					  
					  if (beingHit || attacking){
						  
						  if (beingHit) {
														
						  hero.attackDone = true;
						  canMove = false;
						  attacking = false;
						  
						  takeAttack();
						  
						  if (stateTimer++ > stateDuration){
						  	
							  	// The death check runs before the reset lines below, which then
							  	// still run on the same tick.
							  	if (health <= 0) {
						  			canMove = false;
						  			state = 1000;
								}
							  	
							  	Hud.sprite = null;
							  	stateTimer = 0;
							  	lastHitFrame = -1;
							  	beingHit = false;	
							  	canMove = true;
							  	
						}			  
									
					  }
					  else if (attacking) {
							 
						  stateTimer++;
							  
							if (type == 0) {
								
								hero.takeDamage(10, 1);
							}
							else if (type == 1) {
								
								hero.takeDamage(20, 1);
							}
							
							 view.setAnim(facing, true);
							 
							if (stateTimer > 10) {
									  			
									  			stateTimer = 0;
									  			attacking = false;
									  	}
						}
				  }					  
				  if (canMove){
					  moveSteps(facing, 2);
				      
				      setPos(getPos(0), getPos(1) - 2);
					  }
				  
				  // Uses the screenY cached at the start of this update, before the climb above.
				  if (isHigh()) {
				
					  state = STATE_FLY;
				}
				break;
							
			case STATE_WALK:
				
				// Only the state is changed here; the rest of this case still runs this tick.
				if (health <= 0) {
		  			state = 1000;  				
				} 
					
					updateFacing(hero.facing);				  
					  
					  if (beingHit || attacking){
						  
						  if (beingHit) {
							  	  						 							  
							  	  // Types 2 and 7 stand still through a hit window of
							  	  // stateDuration + 2 ticks, like the flying types.
							  	  if (type == 2 || type == 7) {
							  		
									hero.attackDone = true;
									canMove = false;
									 
									view.setAnim(facing, false);
									
									attacking = false; 
									 
									takeAttack();
									
									if (stateTimer++ > stateDuration){
											  			
										stateTimer = 0;
										lastHitFrame = -1;
										beingHit = false;
										Hud.sprite = null;
										canMove = true;
									}
							
								} 
					   								 
								else if (beingHit && type == 3) {
									
									// Type 3 evades instead: it teleports on the second tick of
									// the window and blinks until stateTimer passes 30, for 31
									// ticks in all.
									hero.attackDone = true;
										
							  		canMove = false;
							  		view.setAnim(facing, false);
		
							  		attacking = false;
							  		evading = true;
							  		
							  		stateTimer++;
							  				
									takeAttack();
									
									if (stateTimer == 2){
										
										Hud.sprite = null;
										
										// reappear at a random spot, climbing out of solid tiles
										int randomOffset = Math.abs(random.nextInt()) % 156;
										
										setPos(stage.map.cameraPos[0] + randomOffset, getPos(1));
										
										int tile = stage.tileAt(stage.map.cameraPos[0] + randomOffset, getPos(1));
										// Raises the sprite 13 at a time until the probed tile is
										// 0 or -1.
										while(tile != 0 && tile != -1){
						    		  
											setPos(stage.map.cameraPos[0] + randomOffset, getPos(1) -13);
											tile = stage.tileAt(stage.map.cameraPos[0] + randomOffset, getPos(1));
										
										}							  				
									}
									
									if (stateTimer > 30){
										  			
										stateTimer = 0;
										lastHitFrame = -1;
										evading = false;
										beingHit = false;
										Hud.sprite = null;
										canMove = true;
										
									}
								}
							} 
						  else if (attacking)  {
							  
							 // Type 3 deals 20 per tick and the others deal 10, for the 36 ticks
							 // until stateTimer passes 35. The sprite teleports on tick 20
							 // whatever its type.
							 if (type == 3){
								 
						  		hero.takeDamage(20, 1);
							}	
							else {
							hero.takeDamage(10, 1);
							}
							view.setAnim(facing, false);
								stateTimer++;
								canMove = false;
								evading = true;
								
								if (stateTimer == 20){
							  		
							  		int randomOffset = Math.abs(random.nextInt()) % 156;
									setPos(stage.map.cameraPos[0] + randomOffset, getPos(1));
									
									int tile = stage.tileAt(stage.map.cameraPos[0] + randomOffset, getPos(1));
									while(tile != 0 && tile != -1){
											 
										setPos(stage.map.cameraPos[0] + randomOffset, getPos(1) -13);
										tile = stage.tileAt(stage.map.cameraPos[0] + randomOffset, getPos(1));
							  						  		
									} 
							 }	
							    
							  	if (stateTimer > 35){
						  			stateTimer = 0;
						  			attacking = false;
									canMove = true;
									Hud.sprite = null;
						  			evading = false;
								}
							 }
						 }					  
					  if (canMove){
				  

						// A blocked step (return 1) reverses the walking direction.
						if (facing == 0){
						 
						  // facing 0 tries one unit right (256 before the shift) and turns to
						  // facing 1 when blocked.
						  int blocked = tryMoveX(256);
						  
						        // tryMoveX returns only 0 or 1, so this range test matches a
						        // blocked step.
						        if (blocked <= 4 && blocked >= 1) {
				        	  
						        	facing = 1;
				        	  		view.setAnim(facing, false);
						        }
					    }
					    else{
					    	
					    
					  int blocked = tryMoveX(-256);
					  
					                 if (blocked <= 4 && blocked >= 1) { 
					            	  
					            	  facing = 0;
					            	  view.setAnim(facing, false);
					                 }
					    }
					  
					  // The dy of 256*13 probes and moves 13 units along y.
					  tryMoveY(256*13);
					  }
					
				break;
				
				
			// Boss idle state: contact during a hero attack starts a hit window, and tick
			// schedules the volleys. This state is the one that increments tick, so the count
			// pauses while a volley or the wait runs.
			case STATE_BOSS:
				
				tick++;
				
				// Without contact, beingHit keeps its previous value, so a running hit window
				// continues.
				if (collidesWith(hero)){
					if (hero.state == Hero.STATE_ATTACK){
						beingHit = true; 
					}
					else{
						beingHit = false; 
					}
				}
				
				if (beingHit){
					
					Hud.sprite = this;
					
					hero.attackDone = true;
					
					attacking = false;
					  
					takeAttack();
					  
					  if (stateTimer++ > stateDuration){
					  	
						  	Hud.sprite = null;
						  	stateTimer = 0;
						  	lastHitFrame = -1;
						  	beingHit = false;
						  	
						  	if (health <= 0) {
						  		
						  		state = 1000;        			
						  	}
					}
				}
				
				if (attacking){
					
					Hud.sprite = this;
					
					stateTimer++;
										
					if (stateTimer > stateDuration){
					  			
					  			stateTimer = 0;
					  			attacking = false;
					}	
			
				 }
				
				// The idle ripple is created once, 6 below the boss's screen y, and dropped when a
				// volley starts.
				if (effect == null){
					effect = new Ripple(screenX, screenY+6,3);
				}
				
				// Both checks can match on the same tick, e.g. tick 1039 (1039 % 80 == 79 and 1039
				// % 260 == 259). The spread volley below then wins because it is assigned last.
				if (tick % 80 == 79){
					stateTimer = 15;
					effect = null;
					state = STATE_BOSS + 1;
					phase = 1;
				}
				
				if (tick % 260 == 259){
					stateTimer = 15;
					effect = null;
					state = STATE_BOSS + 2;   
					phase = 5; 
				}
				break;
			// Aimed volley: two shots at the hero, then the wait state.
			case STATE_BOSS + 1:
					 
				if (collidesWith(hero)){
					if (hero.state == Hero.STATE_ATTACK){
						beingHit = true; 
					}
					else{
						beingHit = false; 
					}
				}
				
				if (beingHit){
					
					Hud.sprite = this;
					
					hero.attackDone = true;
					
					attacking = false;
					  
					takeAttack();
					  
					  if (stateTimer++ > stateDuration){
					  	
						  	Hud.sprite = null;
						  	stateTimer = 0;
						  	lastHitFrame = -1;
						  	beingHit = false;
						  	
						  	if (health <= 0) {
						  		
						  		state = 1000;        			
						  	}
					}
				}
				
				if (attacking){
					
					Hud.sprite = this;
					
					stateTimer++;
										
					if (stateTimer > stateDuration){
					  			
					  			stateTimer = 0;
					  			attacking = false;
					}	
			
				 }
				
				// The first shot comes two ticks after entry, because the state is entered with
				// stateTimer 15. Later shots come every 17 ticks after the reset to 0. The hit and
				// attacking branches above also advance stateTimer, which shortens the gap.
				if (stateTimer++ > 15){
					

					 // spawnSprite(200, ...) must return an Enemy here, or the cast throws
					 // ClassCastException. The same holds for the spread volley.
					 shot = (Enemy)stage.spawnSprite(200, 0, getPos(0), getPos(1) + 4);
					 stage.addSprite(shot);	
					 shot.shooter = this;	
					
					 shotCount++;
					
					 // aim the shot at the hero's screen position
					 int [] heroPos = stage.map.toScreen(hero.getPosition()); 
					 
					 // Both offsets are in screen pixels; dx > 0 means the hero is to the right.
					 int dx = heroPos[0] - screenX;
					 int dy = heroPos[1] - screenY;
					 
					 // If either offset is 0, the shot is sent along one axis at speed 3. When dx
					 // is 0 it always goes +y, whatever the sign of dy.
					 if (dy == 0 || dx == 0){
						 
						 if (dx > 0 ){
							 	
							 shot.velocity[0] = 3;							 
							 shot.velocity[1] = 0;

						}
						 
						    else if (dx < 0){
						    	
						     shot.velocity[0] = -3;
							 shot.velocity[1] = 0;
								
								    }
						    else if (dx == 0){
						    	
						     shot.velocity[0] = 0;
							 shot.velocity[1] = 3;
								
								    }
						    else if (dy == 0){
						    	
						     shot.velocity[0] = 0;
							 shot.velocity[1] = 3;
								
							 }
					 }
                    else {
                    	
                    	// Mostly horizontal aim: x speed is 3 toward the hero and y speed scales
                    	// with the slope. Example: dx = -60, dy = 20 gives x -3 and y 3*20/60 = 1.
                    	// Y speed is never negative on any path of this volley.
                    	if (Math.abs(dx/dy) >= 1) {

                    		if (dx > 0) {
                    		
                           	 shot.velocity[0] = 3;
                           	           	 
							}
                    		else if (dx < 0) {
                    		
                           	 shot.velocity[0] = -3;
                            	
                            }
                    		
                    		 shot.velocity[1] = 3 * (Math.abs(dy))/(Math.abs(dx));
                                                                             	   
                       }
                    
                    	else if (Math.abs(dx/dy) < 1){
                    	
                    		 // Steeper aim, where integer dx/dy is 0 because |dx| < |dy|: y speed
                    		 // is 5 and x speed is 5*dx/|dy|, e.g. dx 10 and dy 40 give x 1 and y
                    		 // 5.
                    		 shot.velocity[0] = 5 * dx/Math.abs(dy);                   
                    		 shot.velocity[1] = 5;
                    		  
                    	 }                                                                                                                                                                                                                        
                       }

               
					 stateTimer = 0;
								              
                    // After the second shot the boss waits in STATE_BOSS + 3.
                    if (shotCount >= 2){
					  
                        state = STATE_BOSS + 3; 
						shotCount = 0;
                    }		
				}
				
				
				break;
			// Spread volley: five shots, one every 17 ticks when nothing else advances stateTimer,
			// using the velocity tables.
			case STATE_BOSS + 2:
				
				if (collidesWith(hero)){
					if (hero.state == Hero.STATE_ATTACK){
						beingHit = true; 
					}
					else{
						beingHit = false; 
					}
				}
				
				if (beingHit){
					
					Hud.sprite = this;
					
					hero.attackDone = true;
					
					attacking = false;
					  
					takeAttack();
					  
					  if (stateTimer++ > stateDuration){
					  	
						  	Hud.sprite = null;
						  	stateTimer = 0;
						  	lastHitFrame = -1;
						  	beingHit = false;
						  	
						  	if (health <= 0) {
						  		
						  		state = 1000;        			
						  	}
					}
				}
				
				if (attacking){
					
					Hud.sprite = this;
					
					stateTimer++;
										
					if (stateTimer > stateDuration){
					  			
					  			stateTimer = 0;
					  			attacking = false;
					}	
			
				 }
			
				
				if (stateTimer++ > 15){
					

					 shot = (Enemy)stage.spawnSprite(200, 0, getPos(0), getPos(1) + 4);
					 stage.addSprite(shot);	
					 shot.shooter = this;	
					
					 // shotCount runs 0..4 here and leaves at 5, so it stays inside the 6-entry
					 // tables. The aimed volley also uses shotCount and resets it to 0 when it
					 // leaves.
					 shot.velocity[0] = shotDx[shotCount];
					 shot.velocity[1] = shotDy[shotCount];

					 shotCount++;

					 stateTimer = 0;
								              
                    if (shotCount >= 5){
					  
                        state = STATE_BOSS + 3; 
						shotCount = 0;
                    }		
				}
				
				
				break;
				
	// Wait state: hit handling continues, and death is checked every tick here as well as when a
	// hit window ends.
	case STATE_BOSS + 3:
		
		if (collidesWith(hero)){
			if (hero.state == Hero.STATE_ATTACK){
				beingHit = true; 
			}
			else{
				beingHit = false; 
			}
		}
		
		if (beingHit){
			
			Hud.sprite = this;
			
			hero.attackDone = true;
			
			attacking = false;
			  
			takeAttack();
			  
			  if (stateTimer++ > stateDuration){
			  	
				  	Hud.sprite = null;
				  	stateTimer = 0;
				  	lastHitFrame = -1;
				  	beingHit = false;
				  	
				  	if (health <= 0) {
				  		
				  		state = 1000;        			
				  	}
			}
		}
		
		if (attacking){
			
			Hud.sprite = this;
			
			stateTimer++;
								
			if (stateTimer > stateDuration){
			  			
			  			stateTimer = 0;
			  			attacking = false;
			}	
	
		 }	
		
		if (health <= 0) {
  			
			state = 1000;        			
		}		
		// Stays in this state until phase is 0 or below; the volley's shots lower it as they end.
		if (phase <= 0){
			state = STATE_BOSS;
		}
	
		
		break;											
			// Dead state: awards points by type, then either finishes the sprite by setting dirty
			// or, for type 1 with respawns left, revives it.
			case 1000:
				
				canMove = false;
				
				Hud.sprite = null;
				
				// dirty guards the drop, so candy spawns only on the first tick in this state.
				if (type == 7 && !dirty){
					
					Sprite candy = stage.spawnSprite(202, 0, getPos(0), getPos(1));	
					stage.addSprite(candy);
				}
				// The level is read through the hero's stage.
				int level = hero.stage.context.level;
				
				// An odd level doubles the reward via 1 << (level % 2). Example for type 3: level
				// 4 gives 100*2 = 200, level 5 gives 100*4 = 400.
				switch (type){						
				   case 1:  		 		
					 	   hero.addPoints(200*((1<<((level)%2))));
     						break;
				   case 2: 
				   case 7:			   
					 	   hero.addPoints(10*((1<<(((level)%2)+1))));
						   break;
				   case 3 :   				   			   
 					       hero.addPoints(100*((1<<(((level)%2)+1))));
             			   break;
				   case 4:
					 	   hero.addPoints(300*((1<<((level)%2))));
						   break;
				   case 0:
					       hero.addPoints(20*((1<<((level)%2))));
						   break;
				}    		
				// respawnsLeft is static, so all type-1 instances share one respawn count starting at
				// 8. An odd remainder waits at the left camera edge in state 1001. An even one
				// re-enters at +128 facing the other way and sets resetFlag. At 0 the count resets
				// to 8 and this instance is finished.
				if (type == 1 ){      	   
					 
				    respawnsLeft--;
				     System.out.println(new StringBuffer().append("dead").append(respawnsLeft).toString() );			    
				 
				      if (respawnsLeft > 0){
					 
					   if (respawnsLeft%2 == 1){
					    		 setPos(stage.map.cameraPos[0], stage.map.cameraPos[1]);
						 state = 1001;
						}
					   else {
					setPos(stage.map.cameraPos[0] + 128, stage.map.cameraPos[1]);	
					 facing = 1;
					 view.setAnim(facing, true);
					 resetFlag = true;
					     canMove = true;	
					        state = STATE_FLY; 
					   }
					 
				       // A revived type 1 gets 50 + 2*tier health whichever branch it took, e.g.
				       // tier 2 gives 52.
				       health = 50+(tier*2);
				       maxHealth = 50+(tier*2);
				    
				      }
				 else {
					respawnsLeft = 8;
					dirty = true;
				  }
				}
				else {
				
				dirty = true;
				
				}
				
				break;		
			case 1001:

		    // resetFlag is static and only ever set true, so once any instance sets it, every
		    // instance waiting here resumes.
		    if (resetFlag){

		    state = STATE_FLY;	
		    canMove = true;	
			   }
				break;
			}if (dirty)
	    {
	            

	            // A dirty sprite skips the animation step and the contact check below.
	            return;
	    }

				view.nextFrame();
				
	   // The boss handles contact inside its own states.
	   if (collidesWith(hero) && type != 4){
				
				Hud.sprite = this;
				
				// While hero.state is STATE_ATTACK, equal facing values (hero.facing == facing) mean this
				// enemy attacks, and unequal values mean it takes the hit. At any other state
				// value, contact always counts as an attack.
				if ((hero.state == Hero.STATE_ATTACK)) {
					if (hero.facing == 0 && facing == 0){
						            
					beingHit = false;
				    attacking = true;
						                     				

				 }
					else if (hero.facing == 0 && facing == 1){
							
					beingHit = true;
				    attacking = false;

						      
						}
					
					else if (hero.facing == 1 && facing == 0){
							
					
					beingHit = true;
				    attacking = false;
								
					}
					else if (hero.facing == 1 && facing == 1){
					
						
					beingHit = false;
		            attacking = true;
									      
					}
				
		  
				}
				else{
					
				// Outside STATE_ATTACK, attacking is set but beingHit is left as it was.
				attacking = true;
				
				}
                
	    }

			}

	/**
	 * xOffset is the x distance per patrol call, yOffset is the starting y step, and xStep is the
	 * amount that y step grows on each call.
	 */
	public void setMovement(int xOffset, int yOffset, int xStep) {
		moveDistance = xOffset;
		moveOffset = yOffset;
		moveStep = xStep;
	}

	
	/**
	 * moveOffset grows by moveStep every call, so y speeds up. Example: moveStep 1 moves y by 1,
	 * 2, 3, for a total of 6 after three calls. X stops past the screen edge (128 or 0), but y
	 * keeps moving.
	 */
	public void patrol() {
		
		if (facing == 0){
			
			moveOffset += moveStep;
			
			// facing 0 moves +x until the right side of the bounds passes screen x 128.
			if (screenX + bounds[1][0] > 128){
			  
					setPos(getPos(0) , getPos(1)  + moveOffset);
					
				
		    }

		 else{   
			 setPos(getPos(0) + moveDistance, getPos(1) + moveOffset);
		 }
			
			
		}
		if (facing == 1){
			moveOffset += moveStep;
			
			// facing 1 moves -x until the left side of the bounds passes screen x 0.
			if (screenX + bounds[0][0] < 0){
			  
					setPos(getPos(0) , getPos(1) + moveOffset);
					
		    }
				
		
			else{			  
				setPos(getPos(0) - moveDistance, getPos(1) + moveOffset);
			}
			
			
		}
		
}

	   public void drawSprite(Image sprites, int destX, int destY, int totalSnapShots, int currentSnapShot, Graphics g)
	    
	   {   
		         
		  // The image is a horizontal strip of equal frames. Example: width 64 with 4 frames gives
		  // a 16-pixel clip, and frame 2 is drawn at destX - 32. The clip is left set after
		  // drawing.
		  int cropX = sprites.getWidth() / totalSnapShots ; 
		  int cropY = sprites.getHeight() ;        
	      
		  
		   g.setClip (destX, destY, cropX, cropY);
		            
		  g.drawImage (sprites, 
	                        
	                destX - currentSnapShot * sprites.getWidth() / totalSnapShots, destY, 
	                        
	                Graphics.LEFT | Graphics.TOP);
	   }
	   
	   
	   /**
	    * With facing and hero.facing in 0..1, the result is 1 when the hero is at a lower x and 0
	    * otherwise.
	    */
	   public void faceTarget() {

	   // Only the three listed combinations are assigned; facing 1 with hero.facing 0 keeps 1.
	   if (hero.position[0] < position[0]) {
	             if (facing == 0 && hero.facing == 0){
	                
	            	 facing = 1;                
	                 
	               }
	           
	             if (facing == 1 && hero.facing == 1){ 
	     
	            	 facing = 1;
	                  
	               }
	      	 
	             if (facing == 0 && hero.facing == 1){   
	   
	            	 facing = 1;
	                             
	               }
	      	 
	           }
	           else {
	   
	    	         // Here facing 1 becomes 0, and facing 0 stays 0.
	    	         if (facing == 1 && hero.facing == 1){
	          
	    	        	 facing = 0;
	          
	                  }
	   
	    	         if (facing == 1 && hero.facing == 0){
	    	        	 
	    	        	 facing = 0;
	    	        	 
	                  }
	               
	           }
	     }	
}
