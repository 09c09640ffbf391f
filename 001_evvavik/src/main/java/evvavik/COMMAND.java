package evvavik;

/**
 * Command identifiers, grouped by device prefix (KI8260_, AJT_, GRAD_). Ordinals follow
 * declaration order, so append new constants at the end.
 */
public enum COMMAND
{
	START,						// 開始命令
	STOP,						// 停止命令
	CLOCK,						// 目前時間
	ALARM,
	LINK,
	MEM_DEL_All,			// 刪除記憶體
	CUR_USER,
	MEM_READ,					// 讀取記憶體資料
	MEM_DONE,					// 記憶體資料傳送完成
	USER_DATA,
	GET_ID,
	VALIDATION,				// 認證碼
	SET_CODE,						// 設定暗碼
	SET_ACPC,
	GET_DEVICE_INFO,			// 取得硬體資訊
	MOMI_READ,
	MOMI_TIME_UNIT,					// 取得 MOMI 儀器的时间單位
	MOMI_DATE,
	KI_START,					// 开始命令
	KI8260_FIRST_LINK, 
	KI8260_OFFSET,
	KI8260_ALARM,
	KI8260_MEMORY,
	AJT_UNITC,
	AJT_UNITF,
	AJT_BALANCE4,
	AJT_BALANCE8,
	AJT_BALANCE16,
	AJT_READ_ID,
	AJT_RDMT,
	AJT_TEST,
	AJT_READ_REALTIME_TEMP,
	
	GRAD_UNITF,
	GRAD_UNITC,
	
	READMEMORY,   //讀取記憶體
	ReadspecificMemory, //回覆指定記憶體
	
	WHOAREYOU,
	SYNCHRONIZEDTIME
}
