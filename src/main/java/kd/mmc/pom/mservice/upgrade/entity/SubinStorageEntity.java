/*
 * Mutable holder for one stock-entry row. It carries an entry id, unit and base unit, a material
 * id, planned and split quantities, two quantity log strings, two organisation ids and a source
 * type, each behind a plain getter and setter with no checks and no defaults beyond null. The
 * source-type upgrade in this document creates one holder per entry and sets only the entry id and
 * the source type. It then reads those two values back as its update parameters.
 */
package kd.mmc.pom.mservice.upgrade.entity;

import java.math.BigDecimal;

/**
 * @Description 待生成的子入库单明细实体
 */
public class SubinStorageEntity {
	// 生产订单分录id
	private Long manufactureEntryId;
	// 入库单单位
	private Long unit;
	// 入库单基本单位
	private Long baseunit;
	// 物料id
	private Long materielmasterid;

	// 计划产量【基本单位】
	private BigDecimal planqty;

	// 标准int格式数据串的xml字符串
	private String qtyInXLog;

	// 本次基本入库数量（基本计量单位）
	private String baseqtyInXLog;

	// 标准入库数拆分数--保存而已
	private BigDecimal splitqty;

	// 标准入库基本单位拆分数--保存而已
	private BigDecimal splitbaseqty;

	private Long org;

	// 质检组织
	private Long qualityorg;

	// 来源类型
	private String sourceType;

	/**
	 * In the source-type upgrade this carries the FDetailId of a t_pom_manustockentry row, which
	 * is bound as the WHERE key of the update.
	 */
	public Long getManufactureEntryId() {
		return manufactureEntryId;
	}

	public void setManufactureEntryId(Long manufactureEntryId) {
		this.manufactureEntryId = manufactureEntryId;
	}

	public Long getUnit() {
		return unit;
	}

	public void setUnit(Long unit) {
		this.unit = unit;
	}

	public Long getBaseunit() {
		return baseunit;
	}

	public void setBaseunit(Long baseunit) {
		this.baseunit = baseunit;
	}

	public Long getMaterielmasterid() {
		return materielmasterid;
	}

	public void setMaterielmasterid(Long materielmasterid) {
		this.materielmasterid = materielmasterid;
	}

	public BigDecimal getPlanqty() {
		return planqty;
	}

	public void setPlanqty(BigDecimal planqty) {
		this.planqty = planqty;
	}

	public String getQtyInXLog() {
		return qtyInXLog;
	}

	public void setQtyInXLog(String qtyInXLog) {
		this.qtyInXLog = qtyInXLog;
	}

	public String getBaseqtyInXLog() {
		return baseqtyInXLog;
	}

	public void setBaseqtyInXLog(String baseqtyInXLog) {
		this.baseqtyInXLog = baseqtyInXLog;
	}

	public Long getOrg() {
		return org;
	}

	public void setOrg(Long org) {
		this.org = org;
	}

	public Long getQualityorg() {
		return qualityorg;
	}

	public void setQualityorg(Long qualityorg) {
		this.qualityorg = qualityorg;
	}

	public BigDecimal getSplitqty() {
		return splitqty;
	}

	public void setSplitqty(BigDecimal splitqty) {
		this.splitqty = splitqty;
	}

	public BigDecimal getSplitbaseqty() {
		return splitbaseqty;
	}

	public void setSplitbaseqty(BigDecimal splitbaseqty) {
		this.splitbaseqty = splitbaseqty;
	}

	public String getSourceType() {
		return sourceType;
	}

	/**
	 * The source-type upgrade sets this to "A", "B" or "C" and writes it unchanged into the
	 * fsourcetype column.
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
