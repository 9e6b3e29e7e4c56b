/*
 * Plain data holder for one print-job record. It adds print type, mode, document type, copies,
 * pages, printer model, name and type, a task flag, a success marker and a failure reason to the
 * seven device, account, time and sign values handed to CrmAppOpenDataBean. Every value is a
 * string, counts included, and is stored as given without parsing or checks. toString appends the
 * print fields after the parent's text as 'Key:value' pairs.
 */
package com.lenovo.cloudPrint.crm;

/**
 * Crm打印数据包Bean
 *
 */
public class CrmAppPrintDataBean extends CrmAppOpenDataBean {
	
	public CrmAppPrintDataBean(){
		// do empty construtor
	}
	
	/**
	 * The parameter order differs from the field order. PrintMode is the seventh argument, and
	 * flag sits between FailureReason and time. The first five and the last two arguments are the
	 * ones passed to the parent, so a positional mistake silently swaps values.
	 */
	public CrmAppPrintDataBean(String MobileCode, String Mobile, String LenovoId, String DeviceBrand, String DeviceModel,
			String PrintType, String PrintMode, String PrintDocType, String PrintCopys, String PrintPages,
			String PrinterModel, String PrinterName, String PrinterType, String IsSuccess, String FailureReason, String flag,
			String time, String sign) {
		super(MobileCode, Mobile, LenovoId, DeviceBrand, DeviceModel, time, sign);
		this.PrintType = PrintType;
		this.PrintDocType = PrintDocType;
		this.PrintCopys = PrintCopys;
		this.PrintPages = PrintPages;
		this.PrinterModel = PrinterModel;
		this.PrinterName = PrinterName;
		this.PrinterType = PrinterType;
		this.PrintMode = PrintMode;
		this.Flag = flag;
		this.IsSuccess = IsSuccess;
		this.FailureReason = FailureReason;
	}

	public String getPrintType() {
		return PrintType;
	}

	public void setPrintType(String printType) {
		PrintType = printType;
	}

	public String getPrintDocType() {
		return PrintDocType;
	}

	public void setPrintDocType(String printDocType) {
		PrintDocType = printDocType;
	}

	public String getPrintCopys() {
		return PrintCopys;
	}

	public void setPrintCopys(String printCopys) {
		PrintCopys = printCopys;
	}

	public String getPrintPages() {
		return PrintPages;
	}

	public void setPrintPages(String printPages) {
		PrintPages = printPages;
	}

	public String getPrinterModel() {
		return PrinterModel;
	}

	public void setPrinterModel(String printerModel) {
		PrinterModel = printerModel;
	}

	public String getPrinterName() {
		return PrinterName;
	}

	public void setPrinterName(String printerName) {
		PrinterName = printerName;
	}

	public String getPrinterType() {
		return PrinterType;
	}

	public void setPrinterType(String printerType) {
		PrinterType = printerType;
	}
	
	public String getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		IsSuccess = isSuccess;
	}
	

	public String getFailureReason() {
		return FailureReason;
	}

	public void setFailureReason(String failureReason) {
		FailureReason = failureReason;
	}
	
	public String getPrintMode(){
		return PrintMode;
	}
	
	public void setPrintMode(String mode){
		PrintMode = mode;
	}
	
	public String getFlag() {
		return Flag;
	}
	
	public void setFlag(String flag) {
		Flag = flag;
	}
	
	/**
	 * Unset fields print as "null". The separator after IsSuccess is a bare comma, while every
	 * other pair is followed by ", ".
	 */
	public String toString(){
		return super.toString() + ", " + 
				"PrintType:" + PrintType + ", " +
				"PrintMode:" + PrintMode + ", " +
				"PrintDocType:" + PrintDocType + ", " +
				"PrintCopys:" + PrintCopys + ", " +
				"PrintPages:" + PrintPages + ", " +
				"PrinterModel:" + PrinterModel + ", " +
				"PrinterName:" + PrinterName + ", " +
				"PrinterType:" + PrinterType + ", " +
				"IsSuccess:" + IsSuccess + "," +
				"Flag:" + Flag + ", " +
				"FailureReason:" + FailureReason;
	}

	/**
	 * 打印记录
	 */
	private String PrintType;			//打印类型
	private String PrintMode;			//打印模式
	private String PrintDocType;		//打印文档类型
	/**
	 * Copies and pages are kept as text, for example "2" rather than 2, so no numeric range is
	 * enforced here.
	 */
	private String PrintCopys;			//打印份数
	private String PrintPages;			//打印页数
	private String PrinterModel;		//打印机型号
	private String PrinterName;         //打印机名称
	private String PrinterType;         //打印机种类
	/**
	 * Filled from the constructor's flag argument, which is separate from the time and sign values
	 * passed to the parent.
	 */
	private String Flag;                //打印任务标志
	private String IsSuccess;			//是否成功
	private String FailureReason;		//失败原因
}
