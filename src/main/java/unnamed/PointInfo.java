/*
 * Serializable value object for a point with id, x, y, cname and type, each boxed so it can be
 * null. equals and hashCode compare the same five fields, so equal points hash alike.
 */
package unnamed;

import java.io.Serializable;

public class PointInfo implements Serializable {
	private static final long serialVersionUID = 9140176941549001788L;
	private Integer id;
	private Float x;
	private Float y;
	private String cname;
	private Integer type;


    public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

	public Float getX()      
	{
		       return x;
		}
     public void setX(Float x)     
     {
    	 this.x=x;
     }
     public Float getY() 
     {
    	 return y;
     }    
	  public void setY(Float y) 
	  {
	       this.y = y;
	   }
	public String getCname()
	{
	       return cname;
	   }    
	public void setCname(String cname) 
	{
	       this.cname = cname;
	   }
	/**
	 * Auto-unboxing of type throws NullPointerException when type was never set.
	 */
	public int getType() {
			return type;
		}
	public void setType(int type) {
			this.type = type;
		}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields contribute 0; Float.hashCode agrees with Float.equals, so NaN and signed
		// zeros hash the same way they compare.
		result = prime * result + ((cname == null) ? 0 : cname.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((x == null) ? 0 : x.hashCode());
		result = prime * result + ((y == null) ? 0 : y.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/**
	 * Compares cname, id, x, y and type. Float.equals counts NaN as equal to NaN and keeps 0.0f and
	 * -0.0f apart.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets a subclass instance compare equal to a PointInfo with the same fields.
		if (!(obj instanceof PointInfo))
			return false;
		PointInfo other = (PointInfo) obj;
		if (cname == null) {
			if (other.cname != null)
				return false;
		} else if (!cname.equals(other.cname))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (x == null) {
			if (other.x != null)
				return false;
		} else if (!x.equals(other.x))
			return false;
		if (y == null) {
			if (other.y != null)
				return false;
		} else if (!y.equals(other.y))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return "Point [id=" + id + ", x=" + x + ", y=" + y + ", cname="
				+ cname + ", type=" + type + "]";
	}

}
