/*
 * A sprite with two behaviours picked by type. Type 201 flies along x at speed[0] and calls onHit
 * with damage on every hittable stage sprite it overlaps, once per update for as long as the
 * overlap lasts. Other types walk 8 per update toward facing until they overlap the hero, then
 * damage it. onUpdate sets the bounds, the animation and, for 201, the speed, so it has to run
 * before a 201 updates. update caches the screen position that paint draws at.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Bubble extends Sprite{
	Sprite target;
	int spriteX;
	int spriteY;
	private Object tag;
	// Damage the bubble (201) deals to each sprite it touches
	int damage = 10;
	 
	/**
	 * 绘制角色
	 */
	public void paint(Graphics g){
		if(view!=null){
			view.draw(g, spriteX, spriteY);
		}
	}
	
	/**
	 * dir 0 adds delta to x, dir 1 subtracts it, and any other value does not move the sprite.
	 */
	public void move(int dir,int delta){
	   if(dir ==0)
		   this.setPos(this.getPos(0)+delta, this.getPos(1));
	   else if(dir==1){
		   this.setPos(this.getPos(0)-delta, this.getPos(1));
	   }
	}
	
	//处理更新功能
	public void update(int keyCode,int action){
		// The screen position is refreshed before any branch, so paint uses the current camera.
		int[] temp = this.stage.map.toScreen(this.getPosition());
		this.spriteX = temp[0]; 
		this.spriteY = temp[1];  
		//处理追逐
		if(this.type==201){
			//启动下一个初始化
			position[0] +=speed[0];
			//测试是否到达目的地
			Vector v = stage.sprites;
			// A 201 clears its own hittable in onUpdate, so it skips itself if it is in this list.
			for(int i=0;i<v.size();i++){
				Sprite sprite = (Sprite)v.elementAt(i);
				//测试是否碰撞到目标
				if(sprite.hittable!=0)
				if(this.collidesWith(sprite)){
					sprite.onHit(this,damage);
				}
			}
			// A 201 stops here and never chases the hero.
			return;
		}
		//测试是否已经打中主角
		if(!this.collidesWith(this.hero)){
			// The sprite moves 8 in direction facing until it overlaps the hero, then deals 10
			// damage on each update while they overlap.
			move(this.facing,8);
		}
		else{
			this.hero.takeDamage(10,0);
			//处理追逐中
			dirty = true;		
			
		}
		//=================================
	}
	
	 public void onUpdate(){
		switch(this.type){
		case 200:
			
			// State 200 uses a 30x16 box; state 201 uses 16x16 and sets hittable to 0 so other 201
			// sprites skip it.
			bounds[0][0]=-15;
			bounds[0][1]=-8;
			bounds[1][0]= 15;
			bounds[1][1]=8 ;
			
			view.setAnim(facing,false);		
			break;
		case 201:
			//初始化图
			bounds[0][0]=-8; 
			bounds[0][1]=-8; 
			bounds[1][0]= 8; 
			bounds[1][1]=8 ; 
			view.setAnim(facing,false);	
			//自我消灭	
			this.hittable = 0;			
			// facing 1 gives -1536 and any other value gives 1536.
			speed[0] = facing==1?-256*6:256*6;
			break;
		default:
			 break;
		}
	}
}
