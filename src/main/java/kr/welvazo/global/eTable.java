/*
 * Holds one result table that arrives as delimited text and keeps a row cursor over it.
 * MoaTableData reads a record array: element 0 is the table name (element 1 when element 0 is
 * "EXEC"), and element 4 is split by Global.SSP3 into a header segment and data rows. The header,
 * split by Global.SSP2, gives the column names and FieldsCount. Rows are stored unsplit and split
 * again on each TextMatrix read. The Move methods set AbsolutePosition and EOF, and Fields reads
 * the column at that position.
 */
package kr.welvazo.global;

import java.util.ArrayList;

public class eTable {

	private ArrayList<String> Table = null;

	public String Field = "";
	public String TableName = "";
	public boolean EOF = true;
	public boolean Next_Scroll = false;
	/**
	 * -1 until a move or load. The Move methods can leave it at -1 or at RecordCount, and reads
	 * there return "".
	 */
	public int AbsolutePosition = -1;
	public int RecordCount = 0;
	public int FieldsCount = 0;

	public eTable() {
		this.CLEAR();
	}

	// 초기화
	public void CLEAR() {
		this.TableName = "";
		this.EOF = true;
		this.AbsolutePosition = -1;
		this.Field = "";
		this.Table = new ArrayList<String>();
	}
	
	// 첫번재 Row 얻기
	public void MoveFirst() {
		if (this.RecordCount > 0) {
			this.AbsolutePosition = 0;
			this.EOF = false;
		}
	}
	
	// 마지막 Row 얻기
	public void MoveLast() {
		if (this.RecordCount > 0) {
			this.AbsolutePosition = this.RecordCount - 1;
			this.EOF = false;
		}
	}
	
	// 다음 레코드로 이동
	public void MoveNext() {
		if (this.RecordCount > 0) {
			// Example: RecordCount 3 at position 2 moves to 3 and sets EOF. From the initial -1
			// the first call lands on row 0.
			this.AbsolutePosition = this.AbsolutePosition + 1;
			if (this.RecordCount > this.AbsolutePosition) {
				this.EOF = false;
			} else {
				this.EOF = true;
			}
		}
	}
	
	// 이전 레코드로 이동
	public void MovePrevious() {
		if (this.RecordCount > 0) {
			// From row 0 this gives -1 and sets EOF, so EOF marks both ends of the rows.
			this.AbsolutePosition = this.AbsolutePosition - 1;
			if (this.AbsolutePosition >= 0) {
				this.EOF = false;
			} else {
				this.EOF = true;
			}
		}
	}
	
	// Row, Col 위치값으로 데이타 구하기
	public String TextMatrix(int Row, int Col) {
		String rtn = "";
		// An out-of-range row or column, including -1 from an unknown column name, returns ""
		// instead of throwing.
		if ((Row >= 0 && Row < this.RecordCount) && (Col >= 0 && Col < this.FieldsCount)) {
			String[] tmp = this.Table.get(Row).split(Global.SSP2);
			// String.split drops trailing empty strings, so empty last columns give fewer pieces
			// and also read as "".
			if (tmp.length > Col) {
				rtn = tmp[Col];
			}
		}
		return rtn;
	}
	
	// Row 위치값과 칼럼명으로 데이타 구하기
	public String TextMatrix(int Row, String Col) {		
		return this.TextMatrix(Row, this.Fieldindex(Col));
	}
	
	// 레코들셋에서 칼럼명으로 현재 데이타 구하기
	public String Fields(String name) {
		int col = this.Fieldindex(name);		
		return this.TextMatrix(this.AbsolutePosition, col);		
	}
	
	// 칼럼명으로 컬럼인덱스 번호 구하기 ("#n" 형식이면 n을 그대로 사용)
	public int Fieldindex(String name) {
		int rtn = -1;
		if (name.length() > 0) {
			// "#2" yields column 2 with no header lookup. Text after "#" that is not an integer
			// throws NumberFormatException.
			if (name.substring(0, 1).equals("#")) {
				rtn = Integer.parseInt(name.substring(1));
			}else{
				String[] tmp = this.Field.split(Global.SSP2);
				for (int i = 0; i < this.FieldsCount; i++) {
					if (tmp[i].equals(name)) {
						rtn = i;
						break;
					}
				}
			}
		}
		return rtn;
	}
	
	// TABLE 데이타 입력
	public void MoaTableData(String data) {		
		this.MoaTableData(data.split(Global.SSP1));
	}

	// TABLE 데이타 입력
	public void MoaTableData(String[] data) {		
		this.TableName = data[0];
		if (this.TableName.equals("EXEC")) {
			this.TableName = data[1];
		}		
		String[] tmp = data[4].split(Global.SSP3);
		this.FieldsCount = tmp[0].split(Global.SSP2).length;
		this.Field = tmp[0];
		this.Table.clear();
		this.RecordCount = 0;
		// The cursor sits on row 0, but EOF keeps its previous value until a Move call sets it.
		this.AbsolutePosition = this.RecordCount;
		for (int i = 1; i < tmp.length; i++) {
			String d = tmp[i].trim();
			if (!d.equals("")) {
				this.Table.add(d);
				this.RecordCount++;
			}
		}
	}
	
	// TABLE 데이타 추가입력
	public void MoaTableADD(String[] data) {		
		String[] tmp = data[4].split(Global.SSP3);
		// The cursor points at the first appended row. Example: 3 rows plus 2 gives position 3 and
		// RecordCount 5. The appended header segment is skipped and not compared with Field.
		this.AbsolutePosition = this.RecordCount;		
		for (int i = 1; i < tmp.length; i++) {
			String d = tmp[i].trim();
			if (!d.equals("")) {
				this.Table.add(d);
				this.RecordCount++;
			}
		}
	}
}
