/*
 * Holds one payment order as plain strings, each read and written through a matching getter and
 * setter with no validation, parsing or conversion. Amounts, counts and times are therefore kept
 * as text, and callers parse them themselves. The one derived value is getOrderTag, which looks
 * commodityCode up in the fixed ORDER_TAGS table and returns its position as a string.
 */
package com.prilavia.date.been.order;

import java.util.Arrays;

/**
 * 支付Bean
 * 
 * */
public class OrderInfo
{
	/**
	 * Order is significant, because a code's index here is the tag getOrderTag returns. For
	 * example, "xq0101" sits at index 3, and inserting or reordering entries shifts the tag of
	 * every later code. Matching is exact string equality, not by prefix, so "xq01" and "xq0101"
	 * are separate entries.
	 */
	private static final String[] ORDER_TAGS = { "xq06", "xq12", "xq01", "xq0101", "xq05", "xq06_2",
			"xq12_2", "xq01_2" };

	private String accountTime;
	private String actionRole; // 用户角色
	private String commodityCode; // 商品编码
	private String commodityCount; // 商品数量
	private String commodityDisplayName; // 商品展示名称
	private String consumptionType; // 消费类型
	/**
	 * Like moneyRMB, moneyUS and commodityCount, this is stored as text and never checked to be a
	 * number, so any string (or null) is accepted.
	 */
	private String cost; // 花费
	private String createTime; // 订单创建时间
	private String ext2; // 保留字段2
	private String iD; // id
	private String moneyRMB; // 实际花费人民币(RMB)
	private String moneyUS; // 实际花费美元(US)
	private String monthlyFlag; // 月标志
	private String orderID; // 订单ID
	private String orderParams; // 订单参数信息
	private String orderPlatformSign; // 下单平台
	private String orderSource; // 订单来源
	private String orderStatus; // 订单状态
	private String orderType; // 订单类型
	private String payFlag; // 支付成功标志
	private String payTypeSign; // 支付方式
	private String refOrderID; // 关联订单ID
	private String remark; // 备注
	private String thirdPayPlatformSign; // 第三方支付平台标志
	private String updateTime; // 订单状态更新时间
	private String userID; // 用户id

	/**
	 * The accessor pair is spelled "OrderId" while the field is orderID, so reflection-based
	 * mappers that follow JavaBeans naming see a property called orderId.
	 */
	public String getOrderId()
	{
		return orderID;
	}

	public void setOrderId(String orderID)
	{
		this.orderID = orderID;
	}

	public String getiD()
	{
		return iD;
	}

	public void setiD(String iD)
	{
		this.iD = iD;
	}

	public String getActionRole()
	{
		return actionRole;
	}

	public void setActionRole(String actionRole)
	{
		this.actionRole = actionRole;
	}

	public String getCommodityCode()
	{
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode)
	{
		this.commodityCode = commodityCode;
	}

	public String getCommodityCount()
	{
		return commodityCount;
	}

	public void setCommodityCount(String commodityCount)
	{
		this.commodityCount = commodityCount;
	}

	public String getCommodityDisplayName()
	{
		return commodityDisplayName;
	}

	public void setCommodityDisplayName(String commodityDisplayName)
	{
		this.commodityDisplayName = commodityDisplayName;
	}

	public String getConsumptionType()
	{
		return consumptionType;
	}

	public void setConsumptionType(String consumptionType)
	{
		this.consumptionType = consumptionType;
	}

	public String getCost()
	{
		return cost;
	}

	public void setCost(String cost)
	{
		this.cost = cost;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public String getExt2()
	{
		return ext2;
	}

	public void setExt2(String ext2)
	{
		this.ext2 = ext2;
	}

	public String getMoneyRMB()
	{
		return moneyRMB;
	}

	public void setMoneyRMB(String moneyRMB)
	{
		this.moneyRMB = moneyRMB;
	}

	public String getMoneyUS()
	{
		return moneyUS;
	}

	public void setMoneyUS(String moneyUS)
	{
		this.moneyUS = moneyUS;
	}

	public String getMonthlyFlag()
	{
		return monthlyFlag;
	}

	public void setMonthlyFlag(String monthlyFlag)
	{
		this.monthlyFlag = monthlyFlag;
	}

	public String getOrderParams()
	{
		return orderParams;
	}

	public void setOrderParams(String orderParams)
	{
		this.orderParams = orderParams;
	}

	public String getOrderPlatformSign()
	{
		return orderPlatformSign;
	}

	public void setOrderPlatformSign(String orderPlatformSign)
	{
		this.orderPlatformSign = orderPlatformSign;
	}

	public String getOrderSource()
	{
		return orderSource;
	}

	public void setOrderSource(String orderSource)
	{
		this.orderSource = orderSource;
	}

	public String getOrderStatus()
	{
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus)
	{
		this.orderStatus = orderStatus;
	}

	public String getOrderType()
	{
		return orderType;
	}

	public void setOrderType(String orderType)
	{
		this.orderType = orderType;
	}

	public String getPayFlag()
	{
		return payFlag;
	}

	public void setPayFlag(String payFlag)
	{
		this.payFlag = payFlag;
	}

	public String getPayTypeSign()
	{
		return payTypeSign;
	}

	public void setPayTypeSign(String payTypeSign)
	{
		this.payTypeSign = payTypeSign;
	}

	public String getRefOrderID()
	{
		return refOrderID;
	}

	public void setRefOrderID(String refOrderID)
	{
		this.refOrderID = refOrderID;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getThirdPayPlatformSign()
	{
		return thirdPayPlatformSign;
	}

	public void setThirdPayPlatformSign(String thirdPayPlatformSign)
	{
		this.thirdPayPlatformSign = thirdPayPlatformSign;
	}

	public String getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(String updateTime)
	{
		this.updateTime = updateTime;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public String getAccountTime() {
		return accountTime;
	}

	public void setAccountTime(String accountTime) {
		this.accountTime = accountTime;
	}

	/**
	 * The buytag of the purchase page for this order: the position of commodityCode in
	 * ORDER_TAGS, the codes PrilaviaDateWebViewActivity.skip2target sends for buytag 0 to 7.
	 * "-1" for a code not in the table.
	 */
	public String getOrderTag() {
		// The lookup uses List.indexOf, which compares with equals and returns the first match.
		// "xq12" gives "1" and "xq01_2" gives "7". A null commodityCode matches no entry, because
		// the table holds no null, and it falls through the same way as an unknown code.
		return String.valueOf(Arrays.asList(ORDER_TAGS).indexOf(commodityCode));
	}
}
