/*
 * A cell position with a kind. isSameCell ignores kind, and a zero x or y never matches.
 */
package unnamed;

public class CellKey {
	int x, y;
	int kind;
	public CellKey( int x, int y, int kind ){
		this.x = x;
		this.y = y;
		this.kind = kind;
	}
	
	public boolean isSameCell( CellKey ck ){
		return ( ck != null && ck.x==this.x && ck.y==this.y && this.x!=0 && this.y!=0 );
	}

	public void reset() {
		this.x = 0;
		this.y = 0;
		this.kind = 0;
	}
}
