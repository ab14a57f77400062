package unnamed;

import java.util.Vector;

/**
 * 公交线路实体
 *
 */
public class BusPlanList {
	
	/**路段总数*/
	public int stepCount = 0;
	/**线路名称*/
	public String name = "";
	/**所有路段列表*/
	public Vector<RouteSection> steps = null;
	
	/**
	 * 添加路段
	 * @param step 路段
	 */
	public void addStep(RouteSection step) {
		// Created lazily with capacity 8, growing by 4.
		if (steps == null) {
			steps = new Vector<RouteSection>(8,4);
		}
		
		// Null steps are ignored. stepCount is reset to the real list size after each add.
		if (step != null) {
			steps.add(step);
			stepCount = steps.size();
		}
	}
	
	/**
	 * 获取指定序号的路段
	 * @param index 序号(起始位置0)
	 * @return 指定的路段
	 */
	public RouteSection getStep(int index) {
		return (steps != null && index >= 0 && index < steps.size()) ? steps.get(index) : null;
	}
	
	/**
	 * 重置数据
	 */
	public void reset() {
		stepCount = 0;
		name = "";
		
		if (steps != null) {
			steps.clear();
		}
		
		// steps is null again after reset, and getStep allows for that.
		steps = null;
	}
}
