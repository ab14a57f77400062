/*
 * Mutable width and height pair, both 0 by default. ViewSizeMeasurer fills it with measured
 * pixels, and the slide animators read its height.
 */
package unnamed;

public class ViewSize {
	private float width = 0;
	private float height = 0;

	public ViewSize() {
		
	}
	
	public ViewSize(float width_, float height_){
		this.width = width_;
		this.height = height_;
	}
	
	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}
	
	@Override
	public String toString(){
		return "ViewSize [height=" + height + ", width=" + width + "]";
	} 
}
