/*
 * Holds a rows-by-cols grid of int cell codes for a tile-matching game and handles its generation,
 * drawing, matching, compaction and saving. generate fills the grid from a clock-seeded Random
 * according to difficulty and MainCanvas.instance.stage. canConnect and findPair test whether two
 * cells match and are joined by empty cells in a straight or wrap-around line. swapCells and
 * revealMatching negate removed cells, and paintRows later clears or restores them once
 * MainCanvas.lives reads 3. scrollRow and lastRow bound the visible rows used by painting and
 * clearing; toBytes and fromBytes store each cell as four big-endian bytes followed by ten trailer
 * bytes built from MainCanvas counters.
 */
package ru.zennovia.game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Cell grid of the matching-game board with rendering, generation, compaction and persistence.
 *
 * <p>A cell value of <tt>Integer.MAX_VALUE</tt> marks an empty cell and
 * <tt>1000000</tt> a non-playable filler. Negative values mark cells that
 * are waiting to be cleared or restored on the next repaint.</p>
 */
public class Board {
	/** Cell tile ids indexed by (row, col). */
	protected int [][] cells;
	/**
	 * Scratch grid that holds a copy of cells while compact or removeRow replaces the cells array.
	 */
	private int [][] tmp;

	/**
	 * Playable codes collected in reading order during compact, released when it finishes.
	 */
	private int [] values;
	/**
	 * Passed to Tile and subtracted from height whenever the number of visible rows is computed.
	 */
	private int margin;

	private int left;
	/**
	 * Height of the bottom panel; taken off height in both constructors and used as the clip
	 * height in paintScrollArrows.
	 */
	private int panelHeight;
	// Number of columns per row
	protected int cols;
	// Number of rows per board
	protected int rows;
	// Tile cell dimension
	private int l; 
	/**
	 * One Tile reused for every cell: paintCell calls set with the cell's code and position, then
	 * draw.
	 */
	private Tile tile;
	/**
	 * Reseeded from the clock by generate, fillRowFrom, fillColumn and fillVisibleEmptyCells, so
	 * each call gives different tiles.
	 */
	protected Random random;
	/**
	 * Board area height with the panel already removed; (height - margin) / l is the number of
	 * rows that fit.
	 */
	private int height;
	private int clr;
	/**
	 * Capped at 7; each generated digit is reduced modulo 2 + difficulty, so digits run from 0 to
	 * difficulty + 1.
	 */
	protected byte difficulty = 1;
	// Number of non-empty, playable cells on the board.
	protected int filledCount;
	//Coordinates of the first and the last visible rows.
	protected int scrollRow;
	/**
	 * Recomputed by generate, paintRows, setFirstRow and updateLastRow; compact and removeRow
	 * change rows without touching it.
	 */
	protected int lastRow;


	public Board(int left, int margin, int l, int cols, int rows, int height, int panelHeight, byte difficulty) {
		super();
		this.left = left;
		this.margin = margin;
		this.l = l;
		this.cols = cols; 
		this.rows = rows;
		this.height = height;
		if( difficulty < 8 )
			this.difficulty = difficulty;
		else
			this.difficulty = 7;
		
		// Every cell starts as 0 until generate or fromBytes fills the grid.
		cells = new int[this.rows][this.cols];
		this.tile = new Tile(this.margin, this.left);
		this.panelHeight = panelHeight;
		random = new Random();
		// Storing the height without the panel keeps every visible-row calculation to the board
		// area only.
		this.height -= this.panelHeight; 
		scrollRow = 0;
	}
	
	/**
	 * Leaves cells null, rows zero and difficulty at 1; fromBytes derives rows and cells from a
	 * saved buffer and must run before anything reads cells.
	 */
	public Board(int left, int margin, int l, int cols, int height, int panelHeight) {
		super();
		this.left = left;
		this.margin = margin;
		this.l = l;
		this.cols = cols; 		
		this.height = height;

		this.tile = new Tile(this.margin, this.left);
		this.panelHeight = panelHeight;
		this.height -= this.panelHeight; 
		random = new Random();
		scrollRow = 0;
	}

	/**
	 * Fills the board with a freshly generated puzzle for the current difficulty.
	 */
	public void generate() {
		random.setSeed(System.currentTimeMillis());
		int ind = 0, j=0;
		int n = rows * cols;
		int temp;
		for(int i=0;i<rows;i++){
		
			for(int k=0;k<cols;k++){
					temp = random.nextInt()%100;
					// temp is in -99..99 and each decimal digit is reduced and made non-negative.
					// For example, with difficulty 1 and temp -47: -4 % 3 = -1 and -7 % 3 = -1, so
					// the cell becomes 11.
					cells[i][k] = Math.abs(temp/10%(2+difficulty))*10+Math.abs(temp%10%(2+difficulty));
			}
			
		}
		
		if(difficulty>3)
			for(int h=0;h<MainCanvas.instance.stage-2;h++){
				ind = Math.abs(random.nextInt())%n;
				temp = cells[ind/cols][ind%cols];
				// The test simplifies to: code outside 1000..1100 and outside 0..9. A rejected
				// pick decrements h and retries, so stage - 2 distinct cells gain 1000; a
				// converted cell is never picked again.
				if( !(!((temp<1000) || (temp>1100)) || !((temp<0) || (temp>9))) ){
				
					cells[ind/cols][ind%cols] = 1000 + cells[ind/cols][ind%cols];
				}
				else
					h--;
			}
		
		// Without braces this check covers only the next loop; the loop that follows and the
		// difficulty 7 block run at any difficulty.
		if(difficulty>2)
			for(int g=0;g<2;g++){
				ind = Math.abs(random.nextInt())%n;
				temp = cells[ind/cols][ind%cols];
				if( !(!((temp<1000) || (temp>1100)) || !((temp<100) || (temp>999))) ){
				
					// The new code comes from the index, not the old code. For example, index 23
					// at difficulty 3 gives 23 % 10 % 5 = 3, so the cell becomes 103, which lies
					// in the range findHintCell looks for.
					cells[ind/cols][ind%cols] = 100 + ind%10%(2+difficulty);
				}
				else
					g--;
			}
			for(int f=0;f<2;f++){
				ind = Math.abs(random.nextInt())%n;
				temp = cells[ind/cols][ind%cols];
				if( !(!((temp<1000) || (temp>1100)) || !((temp<100) || (temp>999))) ){
				
					// Makes codes from 110 upward, the range findFlaggedCell reports.
					cells[ind/cols][ind%cols] = 110 + ind%10%(2+difficulty);
				}
				else
					f--;
			}
		
		
			if(difficulty ==7 )
				for(int e=0;e<MainCanvas.instance.stage-6;e++){
					ind = Math.abs(random.nextInt())%n;
					temp = cells[ind/cols][ind%cols];
					if( !(!((temp<1000) || (temp>1100)) || !((temp<100) || (temp>999)) || !((temp<0) || (temp>9))) ){
					
						// At difficulty 7, stage - 6 cells become the filler 1000000, which
						// isSolved compares against the same stage - 6.
						cells[ind/cols][ind%cols] = 1000000;
					}
					else
						e--;
				}
			
		

		// If the rows from scrollRow onward do not fit, only (height - margin) / l rows are
		// visible. For example, with height 300, margin 20 and l 40, seven rows fit, so with
		// scrollRow 0 and rows 10 lastRow is 6.
		if(((rows - scrollRow)* l )+margin> height - margin )
			lastRow = (height- margin)/l  + scrollRow - 1;
		else
			lastRow = rows-1;
		
		countFilled();
	}

	/**
	 * Renders the cells of the visible vertical range <tt>[curRow, lastRow]</tt>.
	 * <p>
	 * Also performs the in-place state mutations triggered by power-ups before
	 * the actual draw: clearing or restoring marked cells on <tt>lives == 3</tt>,
	 * revealing bonus cells on <tt>hearts == 3</tt>, and randomly redrawing
	 * non-empty cells in mode 2.
	 *
	 * @param g graphics context
	 * @param curRow first visible row index
	 * @param startX board origin X
	 * @param startY board origin Y
	 * @param rep rendering mode: 0 normal, 1 all cells, 2 random flicker of non-empty cells
	 */
	public void paintRows(Graphics g, int curRow, int startX, int startY,
			byte rep) {
		// Keeps scrollRow and lastRow matching the row being drawn from, so paintCell clips to the
		// same window.
		this.scrollRow = curRow;
		if(((rows - this.scrollRow)* l )+margin> height - margin )
			lastRow = (height- margin)/l  + curRow - 1;
		else
			lastRow = rows-1;
		int temp;
		if(rep==0){
		if(MainCanvas.lives == 3) {
			for(int i = (curRow)*cols; i < (lastRow+1)*cols; i++){
				temp = cells[i/cols][i%cols];
				if((temp !=Integer.MAX_VALUE )&&(((temp>-1000) && (temp<0)) || temp==-7777777)){
					cells[i/cols][i%cols] = Integer.MAX_VALUE;
					(this).paintCell(g, i/cols, i%cols, startX, startY, 1);
				}
				else if( (temp !=Integer.MAX_VALUE )&&((temp<=-1000) && (temp>-10000))){
					// A negated locked cell such as -1034 is restored to its base code: -1034 %
					// 100 = -34, giving 34.
					cells[i/cols][i%cols] = Math.abs( (temp%100) );
					(this).paintCell(g, i/cols, i%cols, startX, startY, 1);
				}
			}
			// Setting lives to 4 makes this pass run once per time lives reaches 3.
			MainCanvas.lives = 4;
		}
			if(MainCanvas.hearts==3){
				for(int i = (curRow)*cols; i < (lastRow+1)*cols; i++){
					temp = cells[i/cols][i%cols];
					// Reveals cells hidden by fillVisibleEmptyCells. For example, 100034 becomes
					// 34.
					if((temp !=Integer.MAX_VALUE )&&(((temp>=100000) && (temp!=1000000)))){
						cells[i/cols][i%cols] = Math.abs( (temp%100) );
						(this).paintCell(g, i/cols, i%cols, startX, startY, 1);
					}
				}
				// When hearts is 3, only the revealed cells are redrawn this frame; the else below
				// is the normal draw.
				MainCanvas.hearts = 4;
			}
			else
				for(int i = (curRow)*cols; i < (lastRow+1)*cols; i++){
				temp = cells[i/cols][i%cols];
				// The first test alone admits every non-empty cell, so empty cells are the only
				// ones skipped.
				if( (temp !=Integer.MAX_VALUE ) || (temp<0) || ((temp>=100000) && (temp!=1000000)) ){
				
				{
					(this).paintCell(g, i/cols, i%cols, startX, startY, 1);
				}
			}
		} 
		} else if( rep ==1 ){
			for(int i = (curRow)*cols; i < (lastRow+1)*cols; i++){
				(this).paintCell(g, i/cols, i%cols, startX, startY, 1);
				}
		}
		else {
			for(int i = (curRow)*cols; i < (lastRow+1)*cols; i++){
				if( this.getCell(i/cols, i%cols) != Integer.MAX_VALUE ){
					// Combines a time slice with the cell index, so a changing subset of non-empty
					// cells is drawn each frame with gradRep 0.
					int temp2 = (int)((System.currentTimeMillis()/(MainCanvas.fragCount + 5)) | i ) % 6;
					if(temp2 == 0) {
					(this).paintCell(g, i/cols, i%cols, startX, startY, temp2);
					}
				}
			}
		}
	}

	public void setFirstRow( int i ){
		scrollRow = i;
		if(((rows - this.scrollRow)* l )+margin> height - margin )
			lastRow = (height- margin)/l + this.scrollRow - 1;
		else
			lastRow = rows-1;
	}

	/**
	 * Counts every cell that is neither empty nor filler, including negative marked cells and
	 * hidden cells of 100000 and above.
	 */
	public void countFilled(){
		int temp = cols * rows;
		filledCount = 0;
		for(int j=0;j<temp; j++)
			if(cells[j/cols][j%cols] != Integer.MAX_VALUE && cells[j/cols][j%cols] != 1000000)
				filledCount++;

	}
	
	
	/**
	 * Paints num cells in reading order, starting at the first cell of row startX, at local
	 * origin; num may run across row boundaries, and cells outside the visible window are skipped
	 * by paintCell.
	 */
	public void paintFromCell(Graphics g, int startX, int num){
		for(int j=startX*cols; j<startX*cols+num; j++)
			(this).paintCell(g, j/cols, j%cols, -1, -1, 1);
	}
	
	/**
	 * Paints the rest of one row from startCol to its last column, at local origin.
	 */
	public void paintRowFrom(Graphics g, int row, int startCol){
		for(int j=row*cols+startCol; j<(row+1)*cols; j++)
			(this).paintCell(g, j/cols, j%cols, -1, -1, 1);
	}
	
	/**
	 * Renders a single cell. When <tt>coordx == -1</tt>, paints the tile at
	 * local origin.
	 */
	public void paintCell(Graphics g, int row, int col, int coordx, int coordy, int gradRep) { 
		// Rows outside [scrollRow, lastRow] are ignored. The colour depends on the last digit of
		// the absolute value, so -34, 34 and 1034 share a colour.
		if(row>=scrollRow && row <=lastRow){
			clr = 0;
			int cont = getCell(row, col);
			if(cont == Integer.MAX_VALUE){
				clr = 0x62788C;
			}
			else{
				switch( (Math.abs(cont%10))) {
					case 0:
						clr = 0xCF854F;
						break;
					case 1:
						clr = 0x55633A;
						break;
					case 2:
						clr = 0x38516B;
						break;
					case 3:
						clr = 0xACAC75;
						break;
					case 4:
						clr = 0x927777;
						break;
					case 5:
						clr = 0x748686;
						break;
					case 6:
						clr = 0x8D8498;
						break;
					case 7:
						clr = 0x525252;
						break;
					case 8:
						clr = 0xA38397;
						break;
					case 9:	
						clr = 0x000000;
						break;
					case 10:
						clr = 0x9F7724;
					break;
					case 12:
						clr = 0xCF854F;
						break;
					case 13:
						clr = 0xff0000;
						break;
				}
			}
			// The row is passed relative to scrollRow, so Tile positions by screen row, not board
			// row.
			tile.set(cont, row-scrollRow, col);
			// At local origin, coordy and gradRep are ignored and gradRep 1 is used.
			if(coordx==-1){
				tile.draw(g, clr, 0, 0, 1);
			} else {
				tile.draw(g, clr, coordx, coordy, gradRep);
				
				
				
			}
		}
		else return;
	}
	
	
	/**
	 * Starts at the first row that leaves the bottom row visible. For example, with 12 rows and 7
	 * fitting, drawing starts at row 5 and lastRow becomes 11.
	 */
	public void paintVisible(Graphics graphics, int startX, int startY, byte gradRep) {
		if(this.rows > (this.height - this.margin)/this.l)
			this.paintRows(graphics, (this.rows - (this.height - this.margin)/this.l), startX, startY, gradRep);
		else
			this.paintRows(graphics, 0, startX, startY, gradRep);
	}
	
	/**
	 * Same row choice as paintVisible, applied without drawing.
	 */
	public void scrollToBottom() {
		if(this.rows > (this.height - this.margin)/this.l)
			this.setFirstRow((this.rows - (this.height - this.margin)/this.l));
		else
			this.setFirstRow(0);
	}
	
	/**
	 * Removes both cells. A visible cell is negated and MainCanvas.lives is reset to 0, so
	 * paintRows finishes the removal once lives reads 3. A hidden cell is emptied at once, or
	 * unlocked to code % 100 if it is locked (1000..1100). Locked cells add one to filledCount
	 * before the final minus two, so removing one leaves the count unchanged.
	 */
	public void swapCells(int row1, int col1, int row2, int col2){
		
		if( (this).getCell(row1, col1) >=1000 && (this).getCell(row1, col1) <= 1100 ){
			(this).filledCount++;
			if(row1 >= this.scrollRow && row1 <= this.lastRow) {
				(this).cells[row1][col1] = -(this).getCell(row1, col1);
				// Negating 0 gives 0, which would look like a live tile, so -7777777 marks it
				// instead.
				if ((this).cells[row1][col1] == 0)
					(this).cells[row1][col1] = -7777777;
				MainCanvas.lives = 0;
			}
			else
				(this).cells[row1][col1] = (this).getCell(row1, col1)%100;

		}
		else
			if(row1 >= (this).scrollRow && row1 <= (this).lastRow ) {
				(this).cells[row1][col1] = -(this).getCell(row1, col1);
				if ((this).cells[row1][col1] == 0)
					(this).cells[row1][col1] = -7777777;
				MainCanvas.lives = 0;
			}
			else
			(this).cells[row1][col1] = Integer.MAX_VALUE;
		
		
		if( (this).getCell(row2, col2) >=1000 && (this).getCell(row2, col2) <= 1100 ){
			(this).filledCount++;
			if(row2 >= (this).scrollRow && row2 <= (this).lastRow) {
				(this).cells[row2][col2] = -(this).getCell(row2, col2);
				if ((this).cells[row2][col2] == 0)
					(this).cells[row2][col2] = -7777777;
				MainCanvas.lives = 0;
			}
			else
				(this).cells[row2][col2] = (this).getCell(row2, col2)%100;
		}
		else
			if(row2 >= (this).scrollRow && row2 <= (this).lastRow){
				(this).cells[row2][col2] = -(this).getCell(row2, col2);
				if ((this).cells[row2][col2] == 0)
					(this).cells[row2][col2] = -7777777;
				MainCanvas.lives = 0;
			}
			else
				(this).cells[row2][col2] = Integer.MAX_VALUE;
		
		
		(this).filledCount = (this).filledCount-2;
	}
	
	/**
	 * Inserts source[low..hi] into target from position startInd, shifting later elements. For
	 * example, low 2, hi 4, startInd 0 puts source[2] at 0 and source[4] at 2.
	 */
	public void insertRange(Vector target, Vector source, int low, int hi, int startInd ){
		for(int j=low; j<=hi; j++) {
			target.insertElementAt(source.elementAt(j), j+startInd-(low));
		}
	}

	/**
	 * Copies every playable cell, in reading order, into the empty cells of
	 * the board, growing the board when needed.
	 *
	 * @param grav unused
	 */
	public void compact(boolean grav){
		// Playable cells stay where they are and a copy of each is written into the empty cells,
		// so the grid height is sized from twice the playable count.
		tmp = new int [rows][cols];
		copyGrid(cells, tmp);
		int i,j;
		int next = 0;
		
		countFilled();
		
		values = new int[filledCount];
		int pos=0, col=0;
		// Rounds up to whole rows. For example, 20 playable cells and 9 columns give 40 / 9 = 4
		// remainder 4, so 5 rows; the grid never shrinks below rows.
		if( ((2*(filledCount))%cols)==0 )
			col = ((2*(filledCount))/cols);
		else
			col = ((2*(filledCount))/cols)+1;
		
		if(col<rows)
			col=rows;

		cells = new int [col][cols];
		
		for(i=0; i<col; i++)
			for(j=0;j<cols;j++)
				cells[i][j] = Integer.MAX_VALUE;
		
		for(i=0;i<rows;i++){
		
			for(int z=0;z<cols;z++){
				if(((this).tmp[i][z]!=1000000) && ((this).tmp[i][z]!=Integer.MAX_VALUE)){
					values[pos] = tmp[i][z];
					pos++;
				}
				(this).cells[i][z] = tmp[i][z];
			}
			
		}
		
		// Empty cells are filled in reading order, so gaps in the old rows are used before the new
		// rows.
		outerloop:
		for( i=0; i<col; i++) {
			for( j=0; j<cols; j++) {
				if( (this).cells[i][j] == Integer.MAX_VALUE ){
					(this).cells[i][j] = values[next];
					next++;
					if(next >= pos)
						break outerloop;
				}
			}
		}
		
		values = null;
		tmp = null;
		
		// lastRow is not recomputed here; updateLastRow or setFirstRow is needed before painting
		// the grown grid.
		rows = (this).cells.length;
		countFilled();
	}
	
	
	public int getCell( int x, int y ){
		return (this).cells[x][y];
	}
	
	/**
	 * Drops row num and shifts the rows below it up one; num must be in 0..rows-1. For example,
	 * with 5 rows and num 2, old rows 3 and 4 become rows 2 and 3.
	 */
	public void removeRow( int num ){
		tmp = new int [rows-1][cols];
		
		for( int i=0; i<num; i++){
			for(int z=0;z<cols;z++)
				(this).tmp[i][z] = this.cells[i][z];
		}
		if(num!=rows-1){
			for( int i=num + 1; i<rows; i++){
				for(int z=0;z<cols;z++)
					(this).tmp[i-1][z] = (this).cells[i][z];
			}
		}
		
		(this).cells = new int [rows-1][cols];
		copyGrid(tmp, cells);
		rows--;
	}
	
	/**
	 * A row is true only when all of its cells are empty; flag is reset before each row.
	 */
	public boolean[] emptyRows(){
		boolean [] empty = new boolean [rows];
		boolean flag= true;
		
		for(int k=0;k<rows;k++){
			empty[k] = false;
			for(int e = 0; e<cols; e++){
				if( (this).getCell(k, e) == Integer.MAX_VALUE ){
				}
				else
				{ flag = false;
					break;
				}
			}
			empty[k] = flag;
			flag = true;
		}
		
		return empty;
	}
	
	public boolean canConnect(int x, int y, int u, int v){
		int fix = 0;
		int ii = 0;
		// A pair is rejected if it is the same cell or differs in both row and column, so only
		// straight lines are tried.
		if(((x==u) && (y==v)) || (!(x==u) && !(y==v)))
			return false;
		int temp1 = (this).getCell(x, y);
		int temp2 = (this).getCell(u, v);
		if( ((temp1 == 1000000 )||(temp2 == 1000000 )) )
			return false;
		// Codes of 1000 and above drop to their last three digits, so the locked 1034 and the
		// hidden 100052 compare as 34 and 52. Two cells match on an equal tens digit or an equal
		// units digit, as 34 with 37 or 34 with 54.
		temp1 = temp1/1000 == 0? temp1 : temp1%1000;
		temp2 = temp2/1000 == 0? temp2 : temp2%1000;
		if(((temp1/10 == temp2/10)||(temp1%10 == temp2%10))){
			// order the two cells so that the first one comes earlier
			if((y + x*cols) > (v + u*cols)){
				fix = x;
				x = u;
				u = fix;
				
				fix = y;
				y = v;
				v = fix;
			}
			// same row: straight path or a path wrapping around to the left
			if(x==u) {
			
			boolean check = true;
			// Adjacent cells connect; otherwise every cell strictly between them must be empty.
			if(y + x*cols + 1 == v + u*cols)
				check = true;
			else
			for(int i = y + x*cols + 1; i < v + u*cols; i++){
				if(!check||(this).cells[i/cols][i%cols] != Integer.MAX_VALUE){
					check = false;
					break;
				}
			}
			if(check)
				return true;
			else {
				// The wrap path walks left from y, jumping from column 0 to the last column, until
				// it reaches v. For example, with 5 columns, y 1 and v 3, it checks columns 0 and
				// 4. A pair in the first and last columns connects at once.
				int p = y;
				check = true;
				if( p == 0 ){
					if(x == rows-1){
						if( v == cols-1 ){
							return check;
						}
					}
					else {
						if( v == cols-1 ){
							return check;
						}
					}
				}
				do {
					if( p == 0 ) {
						p = cols-1;
					}
					else
						--p;
					ii=p;
					if( ii == v )
						break;
					if(check && (this).cells[x][ii] == Integer.MAX_VALUE){
						(check) = true;
					}
					else
						(check) = false;
					
				}while(check);
				
				if(check)
					return true;
				
			}
			}
			// same column: straight path or a path wrapping around upwards
			if(y != v)
				return false;
			// Reached from the row branch only when it failed; there y differs from v, so the
			// check above returns false.
			boolean check = true;
			if(x+1==u)
				return true;
			for(int i = x+1; !(i==u); i++){
				if(!check||(this).cells[i][y] != Integer.MAX_VALUE ){
					(check) = false;
					break;
				}
			}
			
			if(check)
				return true;
			// The wrap path walks up from x, jumping from row 0 to the last row, until it reaches
			// u. For example, with 6 rows, x 1 and u 4, rows 0 and 5 of that column must be empty.
			// A pair in the first and last rows connects at once.
			int p = x;
			check = true;
			if( p == 0 ) {
				
				if(y <= cols-1){
					if(u == rows -1) {
						
						return check;
					}
				}
				else {
					if(u == rows -1) {
					
						return check;
					}
				}
			}
			do {
				if( p == 0 ) {
					p = rows-1;
				}
				else
					--p;
				if( p == u )
					return check;
			}while(check && (this).cells[p][y] == Integer.MAX_VALUE);
			return false;
		}
		return false;
	}
	
	public void updateLastRow(){
		if(((rows - scrollRow)* l )+margin> height - margin )
			lastRow = (height- margin)/l + scrollRow  - 1;
		else
			lastRow = rows-1;
	}
	
	/**
	 * Below difficulty 7 the board is solved when no playable cell remains. At 7 it is solved only
	 * when filledCount is at most stage - 6 and at most the filler count from countEmpty; every
	 * other case reaches false.
	 */
	public boolean isSolved(){
		if(difficulty < 7)
			if(filledCount ==0)
				return true;
			else
				return false;
		else
			if(filledCount <= MainCanvas.instance.stage-6)
				if( filledCount <= (this).countEmpty() )
					return true;
			else
				return false;
		return false;
	}
	
	
	
	public void paintScrollArrows(Graphics g, int coordy, int width){
			int imagewidth = MainCanvas.instance.scrollImage.getWidth();
			int imageheight = MainCanvas.instance.scrollImage.getHeight();
			// height is the top of the panel, so the down button is centred in it. The clip stays
			// set on g after this method returns.
			g.setClip( width/2 - imagewidth/2 , height, imagewidth, panelHeight);			
            g.drawImage(MainCanvas.instance.downButton, width/2 , height + panelHeight/2, Graphics.HCENTER | Graphics.VCENTER);
        // Arrows show only when the board scrolls. At the last row only the upper half of
        // scrollImage is shown, at row 0 only the lower half, otherwise all of it.
        if(!((scrollRow == 0)& (lastRow >= rows-1)))    
            if(coordy + scrollRow == rows - 1) {	
					g.setClip( width/2 - imagewidth/2 , (height + panelHeight/2 - imageheight/2), imagewidth, imageheight/2);			
					g.drawImage(MainCanvas.instance.scrollImage, width/2 , (height + panelHeight/2), Graphics.HCENTER | Graphics.VCENTER);
            } else if (coordy + scrollRow == 0) {
					g.setClip( width/2 - imagewidth/2 , (height + panelHeight/2), imagewidth, imageheight/2);					
					g.drawImage(MainCanvas.instance.scrollImage, width/2 , (height + panelHeight/2), Graphics.HCENTER | Graphics.VCENTER);
            } else {
					g.setClip( width/2 - imagewidth/2 , (height + panelHeight/2 - imageheight/2), imagewidth, imageheight);					
					g.drawImage(MainCanvas.instance.scrollImage, width/2 , (height + panelHeight/2), Graphics.HCENTER | Graphics.VCENTER);
            }
	}
	
	/**
	 * Colours digits 0 to 9 as paintCell does and also stores the result in clr.
	 */
	public int getCellColor(int ii, int jj){
		clr = 0;
		int cont = getCell(ii, jj);
		if(cont == Integer.MAX_VALUE){
			clr = 0x62788C;
		}
		else{
			switch( (Math.abs(cont%10))) {
				case 0:
					clr = 0xCF854F;
					break;
				case 1:
					clr = 0x55633A;
					break;
				case 2:
					clr = 0x38516B;
					break;
				case 3:
					clr = 0xACAC75;
					break;
				case 4:
					clr = 0x927777;
					break;
				case 5:
					clr = 0x748686;
					break;
				case 6:
					clr = 0x8D8498;
					break;
				case 7:
					clr = 0x525252;
					break;
				case 8:
					clr = 0xA38397;
					break;
				case 9:	
					clr = 0x000000;
					break;
				case 11:
					clr = 0x9F7724;
				break;
				case 12:
					clr = 0xCF854F;
					break;
				case 13:
					clr = 0xff0000;
					break;
			}
		}
				
		
		return clr;
	}

	/**
	 * Gives the last digit modulo 2 + difficulty, or 56 for an empty cell. For example, at
	 * difficulty 3 the code 1047 gives 7 % 5 = 2; negative codes give negative digits.
	 */
	public int getCellDigit(int i, int j) {
		int fix=0;
		int curr = getCell(i, j);
		if(curr != Integer.MAX_VALUE)
			fix = curr%10%(2+difficulty);
		else
			fix = 56; 
		
		return fix;
		
	}

	public byte[] toBytes() {
		// Four big-endian bytes per cell, then ten trailer bytes: five for the counter, four for
		// ticks and the stage last.
		byte [] b = new byte[4*cols*rows+10];
		for(int i=0;i<cols*rows;i++){
			
			b[4*i] = (byte)(cells[i/cols][i%cols] >>> 24);
			b[4*i+1] = (byte)((cells[i/cols][i%cols] >>> 16)&0xff);
			b[4*i+2] = (byte)((cells[i/cols][i%cols] >>> 8)&0xff);
			b[4*i+3] = (byte)((cells[i/cols][i%cols])&0xff);
				
		}
		
		
		MainCanvas.instance.splitScoreDigits(MainCanvas.fragCount);

		// Each copy is taken right after the split call before it, since both read the same
		// timeDigits array.
		System.arraycopy(MainCanvas.instance.timeDigits, 0, b, b.length-10, 5);
		MainCanvas.instance.splitTimeDigits(MainCanvas.instance.ticks);

		System.arraycopy(MainCanvas.instance.timeDigits, 0, b, b.length-5, 4);
		
		b[b.length-1] = MainCanvas.instance.stage;
		
		return b;
	}
	
	public void fromBytes(byte[] b){
		int i;
		int length = b.length;
		filledCount = 0;
		// cols must already be set. For example, a 226-byte buffer with 9 columns gives 216 / 36 =
		// 6 rows.
		rows = (length - 10)/(cols*4);
		cells = new int[rows][cols];
		for( i=0;i < (length-10)/4;i++){
			cells[i/cols][i%cols] = readCell(i*4, b);
			if(cells[i/cols][i%cols]!=Integer.MAX_VALUE && cells[i/cols][i%cols]!=1000000)
				filledCount++;
		}
		MainCanvas.fragCount = readCounter(b); 
		// Each of the four bytes has 15 subtracted and is weighted 600000, 60000, 10000 or 1000.
		// For example, bytes 16, 17, 15, 18 give 723000.
		MainCanvas.instance.ticks = (b[length - 5]-15)*600000 + (b[length - 4]-15)*60000 + (b[length - 3]-15)*10000 + (b[length - 2]-15)*1000;
		MainCanvas.instance.stage = b[length-1];
		// Difficulty is not saved separately; it is taken from the stage byte and capped at 7.
		if( b[length-1] < 8 )
			this.difficulty = b[length-1];
		else
			this.difficulty = 7;
		countFilled();
	}
	

	
	/**
	 * Reads the five counter bytes as decimal digits weighted 10^4 down to 1. For example, bytes
	 * 1, 2, 3, 4, 5 give 12345.
	 */
	public long readCounter(byte[] b){
		long t = 0;
		long pow10 = 1;
		for(int i=0;i<5;i++){
			pow10 = 1;
			for(int j=1;j<5-i;j++)
				pow10 *= 10l;
			t += b[b.length-10+i]*pow10;
		}
		return t;
	}
	
	
	/**
	 * Returns the first pair in reading order that canConnect accepts, as {{row1, col1}, {row2,
	 * col2}}, or null if none; negative marked cells count as non-empty.
	 */
	public int[][] findPair() {
		int t = 0;
		int [][] s = new int[2][2];
		outerloop:
		for(int i=0;i<cols*rows-1;i++) {
			if( (this).cells[i/cols][i%cols]!= Integer.MAX_VALUE){
				for(int j=i+1; j<cols*rows;j++) {
					if( ((this).cells[j/cols][j%cols] == Integer.MAX_VALUE) || !(this).canConnect(i/cols, i%cols, j/cols, j%cols))
						continue;
					else {
						s[0][0] = i/cols;
						s[0][1] = i%cols;
						s[1][0] = j/cols;
						s[1][1] = j%cols;
						return s;
					}
				}
			}
		}
		return null;
	}

	private int readCell(int i, byte[]b){
		// unsignedByte stops sign extension, so a byte of -1 adds 255 to its position.
		return Board.unsignedByte(b[i])<<24 | Board.unsignedByte(b[i+1])<<16 | Board.unsignedByte(b[i+2])<<8 | Board.unsignedByte(b[i+3]);
	}
	
	
	/**
	 * With filled false it counts non-empty cells; with filled true it counts empty ones.
	 */
	public int countRowCells(int rowInd, boolean filled){
		int count = 0;
		int colmx = cols;
		if(!filled){
			for(int i = 0; i<colmx; i++){
				count += ((cells[rowInd][i] != Integer.MAX_VALUE)? 1 : 0);
			}
		
		} else {
			for(int i = 0; i<colmx; i++){
				count += ((cells[rowInd][i] != Integer.MAX_VALUE)? 0 : 1);
			}
		}
		return count;
	}

	/**
	 * Same rule as countRowCells, applied down one column.
	 */
	public int countColumnCells(int colInd, boolean filled){
		int count = 0;
		int colmx = rows-1;
		if(!filled){
			for(int i = 0; i<=colmx; i++){
				count += ((cells[i][colInd] != Integer.MAX_VALUE)? 1 : 0);
			}
		
		} else {
			for(int i = 0; i<=colmx; i++){
				count += ((cells[i][colInd] != Integer.MAX_VALUE)? 0 : 1);
			}
		}
		return count;
	}
	
	/**
	 * Checks the first cell before the second and returns the coordinates of the one whose code is
	 * in 100..109, or null.
	 */
	public int[] findHintCell(int i, int j, int k, int m) {
		int temp1 = (this).getCell(i, j);
		int temp2 = (this).getCell(k, m);
		int [] pair = null;
		if( (temp1 >=100 & temp1 < 110) ){

			pair = new int[2];
			pair[0] = i;
			pair[1] = j;
		} else if( (temp2 >= 100 & temp2 < 110) ) {
			pair = new int[2];
			pair[0] = k;
			pair[1] = m;
		}
		
		return pair;
	}
	
	/**
	 * filledCount is not updated here; countFilled recounts it.
	 */
	public void clearColumn(int indOfColumn){
		int colmx = rows-1;
			for(int i = 0; i<=colmx; i++){
				cells[i][indOfColumn] = Integer.MAX_VALUE;
			}
	}

	/**
	 * Uses the same digit formula as generate, only for empty cells, and counts each new tile in
	 * filledCount.
	 */
	public void fillRowFrom(int indOfRow, int indOfColumn){
		int colmx = cols-1;
		int t = 0;
		random.setSeed(System.currentTimeMillis());
			for(int i = indOfColumn; i<=colmx; i++){
				if(cells[indOfRow][i] == Integer.MAX_VALUE){
					t = random.nextInt()%100;
					cells[indOfRow][i] = Math.abs(t/10%(2+difficulty))*10+Math.abs(t%10%(2+difficulty));
					filledCount++;
				}
			}
	}

		/**
		 * Unlike fillRowFrom, this leaves filledCount unchanged, so countFilled is needed
		 * afterwards.
		 */
		public void fillColumn(int indOfColumn){
		int colmx = rows-1;
		random.setSeed(System.currentTimeMillis());
		int t = 0;
			for(int i = 0; i<=colmx; i++){
				if(cells[i][indOfColumn] == Integer.MAX_VALUE){
					t = random.nextInt()%100;
					cells[i][indOfColumn] = Math.abs(t/10%(2+difficulty))*10+Math.abs(t%10%(2+difficulty));
				}
					
			}
	}	
	/**
	 * Like findHintCell, but for codes in 110..119.
	 */
	public int[] findFlaggedCell(int i, int j, int k, int m) {
		int[] matrix = null;
		int temp1 = (this).getCell(i, j);
		int temp2 = (this).getCell(k, m);
		if((temp1>=110 & temp1<120)){
			matrix = new int[2];
			matrix[0] = i;
			matrix[1] = j;
		}
		else if((temp2>=110 & temp2<120)){
			matrix = new int[2];
			matrix[0] = k;
			matrix[1] = m;
		}
		return matrix;
	}
	
	public void revealMatching(int digitToCheck) {
		MainCanvas.lives = 0;
		MainCanvas.pendingMove = 0;
		int count = 0;
		// Both branches give the last visible cell, so only rows scrollRow..lastRow are scanned.
		int limit = lastRow == rows-1? (lastRow+1)*cols - 1 : (lastRow+1)*cols - 1;
		int temp = 0;
		for( int i= (scrollRow)*cols; i<= limit; i++ ){
			if( (this).getCellDigit(i/cols, i%cols) == digitToCheck ) {
				++count;
				// Matching cells are negated for paintRows to clear. Filler is skipped and not
				// counted, and locked cells keep filledCount unchanged. For example, at difficulty
				// 3 with digit 2, the code 47 becomes -47 and lowers filledCount by one.
				temp = -(this).cells[i/cols][i%cols];
				if(temp == -1000000)
					count--;
				else {
					if(temp<=-1000 && temp>=-1100)
						(this).filledCount++;
					(this).cells[i/cols][i%cols] = temp;
					if ((this).cells[i/cols][i%cols] == 0)
						(this).cells[i/cols][i%cols] = -7777777;
					(this).filledCount--;
				}
			}
		}
		MainCanvas.fragCount += count;
		MainCanvas.instance.needsRender = true;
		
	}

	/**
	 * filledCount is not updated here.
	 */
	public void clearRow(int indOfRow){
		int colmx = cols;
			for(int i = 0; i<colmx; i++){
				cells[indOfRow][i] = Integer.MAX_VALUE;
			}
	}

	/**
	 * Fills the empty cells of the visible rows with new random tiles that
	 * stay hidden until they are revealed.
	 */
	public void fillVisibleEmptyCells() {
		// New codes get 100000 added, so 34 is stored as 100034 and paintRows reveals it as 34
		// when hearts reaches 3. hearts and pendingMove are reset to 0.
		int limit = lastRow == rows-1? (lastRow+1)*cols - 1 : (lastRow+1)*cols - 1;
		random.setSeed(System.currentTimeMillis());
		MainCanvas.hearts = 0;
		MainCanvas.pendingMove = 0;
		int t = 0;
		for( int i= (scrollRow)*cols; i<= limit; i++ ){
			if( (this).cells[i/cols][i%cols] == Integer.MAX_VALUE ) {
				t = random.nextInt()%100;
				(this).cells[i/cols][i%cols] = Math.abs(t/10%(2+difficulty))*10+Math.abs(t%10%(2+difficulty)) + 100000;
				(this).filledCount++;
			}
		}
	}
	
	/**
	 * Counts filler cells (1000000), not empty ones; the count is a byte, so more than 127 wraps
	 * negative.
	 */
	public byte countEmpty(){
		byte c = 0;
		int n = cols*rows;
		for(int j=0;j<n; j++)
			if(cells[j/cols][j%cols] == 1000000)
				++c;
		return c;
	}


	/**
	 * Returns the unsigned value of a byte.
	 */
	public static int unsignedByte ( byte bn ){
		// Combining the masked high and low halves equals bn & 0xFF, so -1 gives 0xF0 | 0x0F =
		// 255.
		int rc = 0;
		rc = bn & 0xF0;
		rc = rc | ( bn & 0x0F );
		return rc;
	}

	/**
	 * dst must be at least as large as src in both dimensions.
	 */
	private void copyGrid(int[][] src, int[][] dst) {
		for (int i = 0; i < src.length; i++) {
			for (int j = 0; j < src[i].length; j++) {
				dst[i][j] = src[i][j];
			}
		}
	}
}
