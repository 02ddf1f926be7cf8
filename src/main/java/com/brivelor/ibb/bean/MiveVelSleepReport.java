/*
 * Holds one parsed sleep report. It has a heart-rate summary (ItemHits, with a list of Hits
 * value/count pairs) and a breathing summary (ItemBreaths, with a list of Breaths pairs).
 * Alongside these are body-movement, sleep-time, result, score and leave-bed values, each reached
 * through a getter and setter. The summary and pair classes are inner (non-static) classes, so
 * each needs an enclosing instance to be created. toString joins the nested toString outputs, and
 * both summaries render their lists through the outer showList.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 睡眠报告JavaBean
 */
public class MiveVelSleepReport implements Serializable{

	private static final long serialVersionUID = 2145507325954298628L;
	/*
	 * {"itemhits":{"hitcnt"： 心率在0-40的次数,
			"hitavg"： 心率平均值,
			"hitscope":[{"hits"： 心率次数, "cnt"： 出现的次数}, {"hits"： 心率次数, "cnt"： 出现的次数},...]
	} 
	,"itembreaths":{"breathcnt"： 呼吸在0-40的次数,
			"breathavg"： 呼吸平均值, "breathscope":
			[{"breaths"： 呼吸值, "cnt"： 出现的次数},
			 {"breaths"： 呼吸值, "cnt"： 出现的次数},...]
	},
	 * "bodyact"：体动指数,
	"goldsleep":黄金睡眠时间
	"allsleep":总睡眠时间毫秒，

	"z":结果,
	"grade":睡眠评分}
	 */
	private ItemHits itemhits;
	private ItemBreaths itembreaths;
	private int bodyact;
	private long goldsleep;
	private long allsleep;
	private int z;
	private int grade;
	/**
	 * leavebed has no key in the format comment above and is left out of toString.
	 */
	private int leavebed;
	public int getBodyact() {
		return bodyact;
	}
	public void setBodyact(int bodyact) {
		this.bodyact = bodyact;
	}
	
	public int getLeavebed() {
		return leavebed;
	}
	public void setLeavebed(int leavebed) {
		this.leavebed = leavebed;
	}
	public long getGoldsleep() {
		return goldsleep;
	}
	public void setGoldsleep(long goldsleep) {
		this.goldsleep = goldsleep;
	}
	public int getGrade() {
		return grade;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public long getAllsleep() {
		return allsleep;
	}
	public void setAllsleep(long allsleep) {
		this.allsleep = allsleep;
	}
	public int getZ() {
		return z;
	}
	public void setZ(int z) {
		this.z = z;
	}
	/**
	 * Static accessor for the serialization constant, so it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public ItemHits getItemhits() {
		return itemhits;
	}
	public void setItemhits(ItemHits itemhits) {
		this.itemhits = itemhits;
	}
	public ItemBreaths getItembreaths() {
		return itembreaths;
	}
	public void setItembreaths(ItemBreaths itembreaths) {
		this.itembreaths = itembreaths;
	}
	
	@Override
	public String toString() {
		// Labels do not all match field names: itembreaths prints as "itembreath" and goldsleep as
		// "goldtime". Unset nested objects print as "null" through string concatenation.
		return "itemhits=["+itemhits+"]," +
				"itembreath=["+itembreaths+"]," +
				"bodyact="+bodyact+
				",goldtime="+goldsleep+
				",allsleep="+allsleep+
				",z="+z+
				",grade="+grade;
	}

	/**
	 * Being an inner class, an instance is made as report.new ItemBreaths(); the enclosing report
	 * is what lets toString call showList.
	 */
	public class ItemBreaths implements Serializable{
		
		private static final long serialVersionUID = 4243071629186003602L;
	/*"breathcnt"： 呼吸在0-40的次数,"breathavg"： 呼吸平均值,
		"breathscope":
		[{"breaths"： 呼吸值, "cnt"： 出现的次数},
		 {"breaths"： 呼吸值, "cnt"： 出现的次数},...]*/
		private int breathcnt;
		private int breathavg;
		private List<Breaths> breathscope;
		public int getBreathcnt() {
			return breathcnt;
		}
		public void setBreathcnt(int breathcnt) {
			this.breathcnt = breathcnt;
		}
		public int getBreathavg() {
			return breathavg;
		}
		public void setBreathavg(int breathavg) {
			this.breathavg = breathavg;
		}
		public List<Breaths> getBreathscope() {
			return breathscope;
		}
		public void setBreathscope(List<Breaths> breathscope) {
			this.breathscope = breathscope;
		}
		/**
		 * Nested inside ItemBreaths, so creating one needs an ItemBreaths instance, e.g. items.new
		 * Breaths().
		 */
		public class Breaths implements Serializable{
			private static final long serialVersionUID = 6299248072098229693L;
			//"breaths"： 呼吸值, "cnt"： 出现的次数
			private int breaths;
			private int cnt;
			public int getCnt() {
				return cnt;
			}
			public void setCnt(int cnt) {
				this.cnt = cnt;
			}
			public int getBreaths() {
				return breaths;
			}
			public void setBreaths(int breaths) {
				this.breaths = breaths;
			}
			@Override
			public String toString() {
				// Prints the breathing value under the label "hits", the same layout Hits.toString
				// uses.
				return "(hits="+breaths+",cnt="+cnt+")";
			}
		}
		@Override
		public String toString() {
			// The list is rendered by the enclosing report's showList, so a null or empty
			// breathscope prints as "null".
			return "breathcnt="+breathcnt+",breathavg="+breathavg+",breathscope="+showList(breathscope);
		}
	}
	
	/**
	 * Heart-rate counterpart of ItemBreaths, with the same shape and the same inner-class creation
	 * rule.
	 */
	public class ItemHits implements Serializable{
		private static final long serialVersionUID = -5095311768826421934L;
		private int hitcnt;
		private int hitavg;
		private List<Hits> hitscope;
		public int getHitcnt() {
			return hitcnt;
		}
		public void setHitcnt(int hitcnt) {
			this.hitcnt = hitcnt;
		}
		public int getHitavg() {
			return hitavg;
		}
		public void setHitavg(int hitavg) {
			this.hitavg = hitavg;
		}
		public List<Hits> getHitscope() {
			return hitscope;
		}
		public void setHitscope(List<Hits> hitscope) {
			this.hitscope = hitscope;
		}
		public class Hits implements Serializable{
			private static final long serialVersionUID = -5655181588176341901L;
			private int hits;
			private int cnt;
			public int getHits() {
				return hits;
			}
			public void setHits(int hits) {
				this.hits = hits;
			}
			public int getCnt() {
				return cnt;
			}
			public void setCnt(int cnt) {
				this.cnt = cnt;
			}
			@Override
			public String toString() {
				return "(hits="+hits+",cnt="+cnt+")";
			}
		}
		@Override
		public String toString() {
			// getHitscope() returns the same list as the field, so output matches reading hitscope
			// directly.
			return "hitcnt="+hitcnt+",hitavg="+hitavg+",hitscope="+showList(getHitscope());
		}
	}
	
	/**
	 * Appends each element's toString followed by a comma, then drops the last comma. For example,
	 * Hits (72,3) and (80,1) give "(hits=72,cnt=3),(hits=80,cnt=1)".
	 */
	public <T> String showList(List<T> list){
		if (list!=null) {
			StringBuilder builder=new StringBuilder();
			for (T t : list) {
				// Each element must be non-null, since toString is called on it directly.
				builder.append(t.toString()+",");
			}
			// An empty list leaves the builder empty, so it returns "null" like a null list;
			// without this check deleteCharAt(-1) would throw.
			if (builder.length()==0) {
				return "null";
			}
			builder.deleteCharAt(builder.length()-1);
			return builder.toString();
		}else {
			return "null";
		}
	}
	
}
