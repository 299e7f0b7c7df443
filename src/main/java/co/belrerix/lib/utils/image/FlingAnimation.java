/*
 * Advances a fling by one frame on each update. It moves by velocity times elapsed seconds, then
 * shrinks the velocity by factor until both axes are at or below threshold.
 */
package co.belrerix.lib.utils.image;

public class FlingAnimation implements Animation {
	private float velocityX;
	private float velocityY;
	private float factor = 0.95f;
	private float threshold = 10.0f;
	
	private FlingAnimationListener listener;
	
	@Override
	public boolean update(GestureImageView view, long deltaTime) {
		// deltaTime is in milliseconds, so 16 ms at a velocity of 1000 moves 16 units, using the
		// velocity from before this call's decay.
		float s = deltaTime / 1000.0f;
		float px = (velocityX * s);
		float py = (velocityY * s);
		// Decay happens per call, not per second: 1000 becomes 950 after one update, whatever
		// deltaTime was.
		velocityX *= factor;
		velocityY *= factor;
				
		// true while the fling is still moving fast enough to continue
		boolean finished = (Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold);
		
		if(listener != null) {
			listener.onMove(px, py);
			if(!finished) {
				listener.onComplete();
			}
		}
		
		return finished;
	}

	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
