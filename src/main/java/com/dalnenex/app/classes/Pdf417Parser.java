/*
 * Splits PDF417 barcode text into named personal fields by scanning it for the three-letter
 * element IDs listed in Codes. setContent must come first. parsePdf417 then walks the trimmed
 * text, and each time it meets a known ID it passes the text gathered since the previous ID to
 * processField. processField reformats some values and fills the public fields, while parsePdf417
 * stores the result in datas under the readable key from code_data. datas is never cleared, so a
 * second parse keeps earlier entries.
 */
package com.dalnenex.app.classes;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Pdf417Parser {

	public void setContent(String content) {
		_content = content;
	}
	
	/**
	 * Looks only at the first PDF417Ident.length() characters of the trimmed text, so any text
	 * starting with "@" counts.
	 */
	public boolean isStringPdf417() {
		if(_content.length() ==0)return false;
		
		if(_content.trim().substring(0,PDF417Ident.length()).contains(PDF417Ident))
			return true;

		return false;
	}
	
	public void parsePdf417() {
		if(_content.length() ==0)return;
		
		// DAC and DCT both map to FirstName, and DCD and DAD both map to MiddleName, so whichever
		// comes later in the text wins. IDs known to Codes but absent here end the previous value
		// without being stored themselves.
		code_data = new HashMap<String,String>();
		code_data.put("DAC","FirstName");
		code_data.put("DCT","FirstName");
		code_data.put("DCD","MiddleName");
		code_data.put("DCS","LastName");
		code_data.put("DAD","MiddleName");
		code_data.put("DBC","Sex");
		code_data.put("DAU","Height");
		code_data.put("DAW","Weight");
		code_data.put("DAY","Eye");
		code_data.put("DAZ","Hair");
		code_data.put("DAJ","State");
		code_data.put("DAI","City");
		code_data.put("DAG","Street");
		code_data.put("DAK","ZipCode");
		code_data.put("DBA","ExpirDate");
		code_data.put("DAQ","LicenseNo");
		code_data.put("DBB","DOB");

		
		String content = _content.trim();
		StringBuilder cb = new StringBuilder();
		String c_code ="";
		// Each recognised three-letter element ID closes the value collected for the previous one
		for(int i = 0 ; i < content.length() - 4 ; i ++) {
			
			// Every three-character window is tried, even inside a value, so any text equal to a
			// Codes name starts a new field. A value is stored only when the next ID is reached.
			String code = content.substring(i, i + 3);
			Codes c = Codes.toCode(code);
			
			if(c != Codes.NOVALUE) {

				if(c_code != "" && code_data.containsKey(c_code)) {
					// A value reading NONE, ignoring case and outer spaces, is stored as an empty
					// string.
					if(!cb.toString().trim().equalsIgnoreCase(("NONE"))) {
						String processedValue = processField(c_code,cb.toString());
						datas.put(code_data.get(c_code),processedValue);
					} else {
						datas.put(code_data.get(c_code),"");
					}
				}
				
				cb.delete(0,cb.length());
				c_code = content.substring(i, i + 3);

				// Together with the loop's own increment this skips the rest of the ID, so for
				// "DAQ123" collection restarts at the 1.
				i += 2;

			} else {
				cb.append(content.charAt(i));
			}
		}
	}
	
	public Map<String,String> datas = new HashMap<String,String>(); 
	
	/**
	 * Returns the value for datas unchanged, except for DBC, which becomes M for "1" and F for
	 * anything else. It also fills the matching public field, and DBA adds ExpirMonth and
	 * ExpirYear to datas.
	 */
	private String processField(String code,String value) {
		Codes c = Codes.toCode(code);
		String v = value;
		
		switch(c) {
		case DAC:
			FirstName = value;
			break;
		case DCT:
			FirstName = value;
			break;
		case DCD:
			MiddleName = value;
			break;
		case DCS:
			LastName = value;
			break;
		case DAD: //第二个名字
			MiddleName = value;
			break;
		case DBC: //性别
			if(v.trim().equals("1")) v="M";
			else v="F";
			Sex = v;
			break;
		case DAU:
			Height = value;
			break;
		case DAW: //体重
			Weight = value;
			break;
		case DAY: //眼睛
			Eye = value;
			break;
		case DAZ: //头发
			Hair = value;
			break;
		case DAJ: // 州
			State = value;
			break;
		case DAI: //市
			City = value;
			break;
		case DAG: //街
			Street = value;
			break;
		case DAK: //邮政
			ZipCode = value;
			break;
			
		case DBB: //出生日期
			// Needs at least eight characters: two month digits, two day digits and four year
			// digits, rejoined as MM/DD/YYYY. Anything after them, such as a line break, is
			// dropped.
			String strMonth = value.substring(0,2);
	        String strDay = value.substring(2,4);
	        String strYear = value.substring(4,8);
	        Log.i("LOGGER","MONTH: " + strMonth);
	        Log.i("LOGGER","DAY: " + strDay);
	        Log.i("LOGGER","YEAR: " + strYear);
	        DOB = strMonth + "/" + strDay + "/" + strYear;
	        
			break;

		case DBA: // 过期日期
	        DateFormat format = new SimpleDateFormat("MMddyyyy");    //只需要这里该成你传入的格式就可以了
	        Date date;
			try {
				date = format.parse(v);
		        Calendar cal=Calendar.getInstance();
		        cal.setTime(date);

		        // Calendar.MONTH counts from 0, hence the +1: a July value gives 6 and is stored
		        // as "7". On a parse failure the Expir fields keep their old values, but the raw
		        // value is still returned.
		        int month = cal.get(Calendar.MONTH);
		        int year = cal.get(Calendar.YEAR);
		        String sMonth = String.valueOf(month + 1);
		        String sYear = String.valueOf(year);
		        
		        datas.put("ExpirMonth",String.valueOf(month + 1));
				datas.put("ExpirYear",String.valueOf(year));
				
				ExpirDate = v;
				ExpirMonth = sMonth;
				ExpirYear = sYear;
			} catch (ParseException e) {
				e.printStackTrace();
			}

			break;
			
		case DAQ: // 驾照号码
			LicenseNo = value;
			break;
		}
		
		return v;
	}
	
	private String _content = "";
	private String PDF417Ident = "@";
	private enum Codes {
		DCB,
		DCD,
		DBA,
		DCS,
		DCT,
		DAC,
		DAD,
		DBD,
		DCA,

		DBB, // Date of Birth

		DBC,
		DAY,
		DAU,
		DAG, // 街
		DAI, // 市
		DAJ, // 州 
		DAK, // 邮政号码
		
		DAQ, // 驾照号码
		DCF,
		DCG,
		DDE,
		DDF,
		DDG,
		DAW, // 重量
		DAZ, // 毛发
		DCK,
		DDB,
		DDD,
		NOVALUE;
		
		public static Codes toCode(String code) {
			try {				
				return valueOf(code);
			} catch(Exception ex) {
				return NOVALUE;
			}
		}
	}
	
	private HashMap<String,String> code_data = null;
	
	public String FirstName ="";
	public String LastName ="";
	public String MiddleName="";
	public String Sex="";
	public String Height ="";
	public String Weight ="";
	
	public String Eye ="";
	public String Hair ="";

	public String DOB ="";
	public String State ="";
	public String City ="";
	public String Street ="";
	public String ZipCode ="";
	public String ExpirDate ="";
	public String ExpirMonth ="";
	public String ExpirYear ="";
	
	public String LicenseNo = "";
}
