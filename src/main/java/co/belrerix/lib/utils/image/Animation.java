/*
 * Contract for one time step of an animation applied to a GestureImageView.
 */
package co.belrerix.lib.utils.image;

public interface Animation {
	public boolean update(GestureImageView view, long deltaTime);
}
