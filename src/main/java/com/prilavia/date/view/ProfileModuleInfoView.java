/*
 * Renders profile groups as coloured square cells in a two-column grid, with text positioned in
 * advance, or draws a looping loading animation when modules are hidden. The first non-empty
 * onLayout derives cell sizes, paints and text metrics, and loads six frames into a list shared
 * through the application instance, decoding them only when that list is empty. It then starts the
 * animation. setProfileModuleInfos turns each group into positioned one-character TextDrawItems,
 * cutting long lines short with dots, and returns the height the grid needs. dispatchDraw paints
 * the cell backgrounds and replays those items; the animation callback keeps redrawing one
 * reusable frame bitmap.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.been.NameValuePair2;
import com.prilavia.date.been.PairGroup;
import com.prilavia.date.pullrefresh.view.RefreshAnimation;

import java.util.ArrayList;
import java.util.List;

public class ProfileModuleInfoView extends View {

	private int viewWidth;
	private int viewHeight;
	private List<PairGroup> profileModules;
	private int itemWidth ;
	private int cellPadding;
	private int cellHeight ;
	private Paint titlePaint;
	private Paint valuePaint;
	private Paint labelPaint;
	private int innerPadding;
	private int margin;
	private float titleLineHeight;
	private float valueLineHeight;
	private float labelLineHeight;
	private boolean showModule;
	private int indent;
	private float lineSpacing;
	private float scale;
	private float ellipsisValueWidth;
	private float ellipsisLabelWidth;
	private float columnWidth;
	private float columnGap;

	private int frameWidth;
	private int frameHeight;
	private List<Bitmap> frames;
	private int frameIndex;
	private Bitmap frameBitmap;
	private Canvas frameCanvas;
	private List<Integer> colors;
	private Paint clearPaint;
	private Paint bitmapPaint;
	/**
	 * Every glyph to draw, one character per entry with its own paint and baseline.
	 * setProfileModuleInfos rebuilds the list and dispatchDraw replays it.
	 */
	private List<TextDrawItem> textItems = new ArrayList<TextDrawItem>();
	
	final class TextDrawItem{
		public Paint paint;
		public String text;
		public float x;
		public float y;
	}
	
	public ProfileModuleInfoView(Context context) {
		super(context);
		initDimensions(context);
	}

	public ProfileModuleInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions(context);
	}
	
	public ProfileModuleInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDimensions(context);
	}
	
	/**
	 * Decodes with the shared sampling options, then scales with the matrix. The unscaled decode
	 * is recycled unless createBitmap returned that same object.
	 */
	private Bitmap decodeScaledFrame(BitmapFactory.Options options, Matrix matrix, int resId){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (scaledBitmap != bitmap) {
			bitmap.recycle();
		}
		return scaledBitmap;
	}
	
	private void measureTextMetrics(){
		
		FontMetrics titleFontMetrics = titlePaint.getFontMetrics();
		//titleFontMetrics.descent这是由基线向下的距离
		titleLineHeight = titleFontMetrics.descent - titleFontMetrics.ascent;
		
		FontMetrics valueFontMetrics = valuePaint.getFontMetrics();
		valueLineHeight = valueFontMetrics.descent - valueFontMetrics.ascent;
		
		// Line heights are descent minus ascent, because ascent is negative above the baseline.
		// lineSpacing below splits the cell height left after innerPadding, margin and the title
		// (measured to its baseline) into three equal gaps, one above each of three name/value
		// pairs.
		FontMetrics labelFontMetrics = labelPaint.getFontMetrics();
		labelLineHeight = labelFontMetrics.descent - labelFontMetrics.ascent;
			//三组名称和取值平分标题下方剩余的高度
			this.lineSpacing = (cellHeight - innerPadding - margin - titleLineHeight + titleFontMetrics.descent - (valueLineHeight + labelLineHeight) *3) / 3;	
			// The dot widths add up with +=, so they hold only because this runs once, from the
			// guarded block in onLayout. They reserve room for the dots when text is cut short.
			String ellipsis = "...";
			for (int i = 0; i < ellipsis.length(); i++) {
				char c = ellipsis.charAt(i);
				float[] ws = new float[1];
				valuePaint.getTextWidths(String.valueOf(c), ws);
				ellipsisValueWidth+=ws[0];
				labelPaint.getTextWidths(String.valueOf(c), ws);
				ellipsisLabelWidth+=ws[0];
			}
			String gapSampleText = "初始化";
			for (int i = 0; i < gapSampleText.length(); i++) {
				char c = gapSampleText.charAt(i);
				float[] ws = new float[1];
				labelPaint.getTextWidths(String.valueOf(c), ws);
				columnGap+=ws[0];
			}
			// columnGap is the summed labelPaint width of the three-character sample. The column
			// width leaves out two such gaps plus indent and innerPadding.
			columnWidth = itemWidth-indent-innerPadding-2*columnGap;
	}
	
	private void initDimensions(Context context){
		colors = new ArrayList<Integer>();
		int color1 = Color.rgb(109, 165, 242);
		int color2 = Color.rgb(242, 109, 109);
		int color3 = Color.rgb(82, 210, 106);
		// Eight colours, one per cell. dispatchDraw indexes this list by module, wrapping round
		// after eight.
		int color4 = Color.rgb(240, 179, 74);
		int color5 = Color.rgb(229, 139, 201);
		int color6 = Color.rgb(49, 190, 225);
		int color7 = Color.rgb(158, 69, 221);
		int color8 = Color.rgb(34, 168, 135);
		colors.add(color1);
		colors.add(color2);
		colors.add(color3);
		colors.add(color4);
		colors.add(color5);
		colors.add(color6);
		colors.add(color7);
		colors.add(color8);

		float density = context.getResources().getDisplayMetrics().density;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int baseWidth = 1080;
		if (screenWidth>baseWidth) {
			screenWidth = baseWidth;
		}
		// Density is multiplied by a factor that runs from 0.85 at zero width to 1.0 at 1080 px,
		// where the width is capped. Example: density 2 and width 720 give 2*(0.85+0.1)=1.9, so
		// cellPadding becomes (int)19.0=19.
		scale = density*(0.85f+0.15f*screenWidth/baseWidth);
		this.cellPadding = (int) (10*scale);
		this.innerPadding = (int) (10*scale);
		this.indent = (int) (15*scale);
		this.margin = (int) (20*scale);
	}
	
	/**
	 * Needs frames, frameCanvas and the paints from onLayout. Each refresh clears the reusable
	 * frame bitmap with the CLEAR paint, draws frame frameIndex modulo the frame count, and
	 * invalidates so dispatchDraw shows it.
	 */
	private void startFrameAnimation(){
		frameIndex = 0;
		final int frameCount  = frames.size();
		RefreshAnimation  animation = new RefreshAnimation(new RefreshAnimation.NextRefreshListener(){
			@Override
			public void nextRefresh() {
				int index = frameIndex%frameCount;

				frameCanvas.drawPaint(clearPaint);
				frameCanvas.drawBitmap(frames.get(index), 0, 0, bitmapPaint);
				invalidate();
				frameIndex++;
			}
			
		});
		startAnimation(animation);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Cells and text are drawn only when modules are shown and present; otherwise the loading
		// frame is centred. That centring uses viewHeight, which only setHeight sets.
		if (showModule&&profileModules!=null&&profileModules.size()>0) {
			for (int i = 0; i < profileModules.size(); i++) {
				// Cell i sits in row i/2 and column i%2. cellHeight equals itemWidth, so the
				// column step is one cell plus one padding. Example: i=3 gives row 1, column 1.
				int y = cellPadding+(i/2)*(cellHeight+cellPadding);
				int x = cellPadding+(i%2)*(cellHeight+cellPadding);
				Rect dst = new Rect(x, y, x+itemWidth, y+cellHeight);
				Paint cellPaint = new Paint();
				cellPaint.setColor(colors.get(i%colors.size()));
				canvas.drawRect(dst, clearPaint);//必须要初始化的时候创建clearPaint
				canvas.drawRect(dst, cellPaint);
			}
			for (int i = 0; i < textItems.size(); i++) {
				TextDrawItem item = textItems.get(i);
				canvas.drawText(item.text, item.x, item.y, item.paint);
			}
		}else{
			//加载动画帧居中绘制
			canvas.drawBitmap(frameBitmap, (viewWidth-frameWidth)/2, (viewHeight-frameHeight)/2, bitmapPaint);
		}
	}
	
	public void setShowModule(boolean showModule) {
		// true stops the frame animation, and false restarts it from frame 0.
		this.showModule = showModule;
		if (showModule) {
			clearAnimation();
		}else{
			startFrameAnimation();
		}
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs once, on the first non-empty layout. Paints, metrics and frames all depend on this,
		// so setProfileModuleInfos and setShowModule(false) must come after it.
		if (right-left>0&&viewWidth==0) {
			viewWidth = right-left;
			// Two cells and three paddings (left, middle, right) share the width. Example: width
			// 1080 and padding 30 give (1080-90)/2=495 as both cell width and cell height.
			this.itemWidth = (viewWidth-cellPadding*3)/2;
			this.cellHeight = itemWidth;
			titlePaint = new Paint();
			titlePaint.setColor(Color.WHITE);
			titlePaint.setAntiAlias(true);
			titlePaint.setStrokeWidth(2);
			titlePaint.setTextSize(scale*16);
			valuePaint = new Paint();
			valuePaint.setColor(Color.WHITE);
			valuePaint.setAntiAlias(true);
			valuePaint.setTextSize(scale*10);
			labelPaint = new Paint();
			labelPaint.setColor(Color.WHITE);
			labelPaint.setAntiAlias(true);
			labelPaint.setTextSize(scale*14);
			
			measureTextMetrics();
			
			bitmapPaint = new Paint();
			clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// Frames are a sixth of the view width, 180 px in the 1080 example; their height
			// follows load1's aspect ratio.
			frameWidth = viewWidth/6;
			
			// The application instance owns this list, and every instance of this view shares it,
			// so the six frames are decoded only while it is empty. Later views read only its
			// first frame, for the height.
			frames = PrilaviaDateApplication.getInstance().bitmapList;
			if (frames.size()==0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				//先只读取尺寸, 用来计算采样率
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.load1, options);
				// Integer ratio of source width to target width; for example, 540/180 gives 3. A
				// source narrower than the target gives 0, which is clamped to 1.
				int inSampleSize = options.outWidth / frameWidth;
				if (inSampleSize <= 0) {
					inSampleSize = 1;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = inSampleSize;
				
				Bitmap orgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.load1, options);
				// This local variable shadows the scale field, which stays unchanged. The matrix
				// built from load1's decoded width is applied to all six frames.
				float scale = frameWidth/(float)orgBitmap.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				Bitmap bitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, true);
				if (bitmap != orgBitmap) {
					orgBitmap.recycle();
				}
				
				// frameHeight comes from the scaled load1, and frameBitmap is made at that size.
				this.frameHeight = bitmap.getHeight();
				frames.add(decodeScaledFrame(options, matrix, R.drawable.load1));
				frames.add(decodeScaledFrame(options, matrix, R.drawable.load2));
				frames.add(decodeScaledFrame(options, matrix, R.drawable.load3));
				frames.add(decodeScaledFrame(options, matrix, R.drawable.load4));
				frames.add(decodeScaledFrame(options, matrix, R.drawable.load5));
				frames.add(decodeScaledFrame(options, matrix, R.drawable.load6));
				// ARGB_4444 target that every animation step redraws; it starts by showing the
				// first frame.
				frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Config.ARGB_4444);
				frameCanvas = new Canvas(frameBitmap);
				//这张bitmap在动画中重用
				frameCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			}else{
				Bitmap bitmap = frames.get(0);
				this.frameHeight = bitmap.getHeight();
				frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Config.ARGB_4444);
				frameCanvas = new Canvas(frameBitmap);
				//这张bitmap在动画中重用
				frameCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			}
			
			// The animation runs from layout on, until setShowModule(true) clears it.
			startFrameAnimation();
		}
	}
	
	/**
	 * Used only to centre the loading frame vertically.
	 */
	public void setHeight(int height){
		this.viewHeight = height;
	}
	
	/**
	 * Needs the paints from onLayout. For null or empty input it returns -1 and leaves the earlier
	 * items untouched. Otherwise it replaces every text item and returns the pixel height of the
	 * grid.
	 */
	public int setProfileModuleInfos(List<PairGroup> profileModules){
		if (profileModules==null||profileModules.size()==0) {
			return -1;
		}
		textItems.clear();
		this.profileModules = profileModules;
		FontMetrics titleFontMetrics = titlePaint.getFontMetrics();
		for (int i = 0; i < profileModules.size(); i++) {
			PairGroup profileModule = profileModules.get(i);
			String name = profileModule.getName();
			
			// The text origin is the cell corner plus innerPadding. The title baseline is y plus
			// titleLineHeight minus descent, i.e. y minus ascent, so the title's top touches y.
			int y = cellPadding+(i/2)*(cellHeight+cellPadding)+innerPadding;
			int x = cellPadding+(i%2)*(cellHeight+cellPadding)+innerPadding;
			float px = 0;
			float py = 0;
			for (int j = 0; j < name.length(); j++) {
				char c = name.charAt(j);
				float[] ws = new float[1];
				titlePaint.getTextWidths(String.valueOf(c), ws);
				TextDrawItem item = new TextDrawItem();
				item.paint = titlePaint;
				item.text = String.valueOf(c);
				item.x = x+px;
				py = y+titleLineHeight-titleFontMetrics.descent;
				item.y = py;
				textItems.add(item);
				px += ws[0];
			}
			
			List<NameValuePair2> values = profileModule.getValue();

			// 不同模块不同布局
			if ("基本信息".equals(name)) {
				// For the module named by the literal above, pairs fill a grid with three rows per
				// column: j/3 picks the column and j%3 the row, and columns sit
				// columnWidth+columnGap apart. Example: j=4 lands in column 1, row 1. Text in this
				// branch is never cut short.
				float titleBaseline = y+titleLineHeight-titleFontMetrics.descent;
				int textLeft = cellPadding+(i%2)*(cellHeight+cellPadding)+indent;
				for (int j = 0; j < values.size(); j++) {
					int column = j/3;
					int row = j%3;
					NameValuePair2 profileItem = values.get(j);
					// Each row takes lineSpacing plus one valuePaint line for the name and one
					// labelPaint line for the value. The name baseline is nameTop+valueLineHeight,
					// and the value sits one labelLineHeight lower.
					float nameTop = titleBaseline+lineSpacing+row*(lineSpacing+valueLineHeight+labelLineHeight);
					py = titleBaseline+lineSpacing+row*(lineSpacing+valueLineHeight+labelLineHeight)+valueLineHeight;
					
					String text = profileItem.getName();
					px = 0;
					for (int n = 0; n < text.length(); n++) {
						char c = text.charAt(n);
						float[] ws = new float[1];
						valuePaint.getTextWidths(String.valueOf(c), ws);
						TextDrawItem item = new TextDrawItem();
						item.paint = valuePaint;
						item.text = String.valueOf(c);
						item.x = textLeft+px+column*(columnWidth+columnGap);
						item.y = nameTop+valueLineHeight;
						px += ws[0];
						textItems.add(item);
					}
					
					text = profileItem.getValue();
					px = 0;
					for (int n = 0; n < text.length(); n++) {
						char c = text.charAt(n);
						float[] ws = new float[1];
						labelPaint.getTextWidths(String.valueOf(c), ws);
						TextDrawItem item = new TextDrawItem();
						item.paint = labelPaint;
						item.text = String.valueOf(c);
						item.x = textLeft+px+column*(columnWidth+columnGap);
						item.y = py+labelLineHeight;
						px += ws[0];
						textItems.add(item);
					}
				}
			}
			else{
				String ellipsis = "...";
				// Every other module puts one pair on each row j. lineSpacing was sized for three
				// rows, so any further rows continue below that span.
				float titleBaseline = y+titleLineHeight-titleFontMetrics.descent;
				int textLeft = cellPadding+(i%2)*(cellHeight+cellPadding)+indent;
				
				for (int j = 0; j < values.size(); j++) {
					NameValuePair2 profileItem = values.get(j);
					float nameTop = titleBaseline+lineSpacing+j*(lineSpacing+valueLineHeight+labelLineHeight);
					py = titleBaseline+lineSpacing+j*(lineSpacing+valueLineHeight+labelLineHeight)+valueLineHeight;
					
					
					// Room from the indented text start to the cell's inner right edge.
					int maxTextWidth = itemWidth-innerPadding-indent;
					String text = profileItem.getName();
					px = 0;
					boolean ellipsisd = false;
					float ellipsisLeft = 0;
					List<TextDrawItem> heldItems = new ArrayList<TextDrawItem>();
					for (int n = 0; n < text.length(); n++) {
						char c = text.charAt(n);
						float[] ws = new float[1];
						valuePaint.getTextWidths(String.valueOf(c), ws);
						TextDrawItem item = new TextDrawItem();
						item.paint = valuePaint;
						item.text = String.valueOf(c);
						item.x = textLeft+px;
						item.y = nameTop+valueLineHeight;
						px += ws[0];
						
						//进入省略号区域的字符先暂存, 超出宽度时改为画省略号
						if((n != text.length()-1||px>maxTextWidth)&&maxTextWidth-ellipsisValueWidth<px){
							if (ellipsisLeft==0) {
								ellipsisLeft = px-ws[0];
							}
							
							// On overflow the held characters are dropped and the dots start where
							// holding began. If the text fits, the held characters are kept after the
							// loop (textItems.addAll(heldItems)).
							if(px>maxTextWidth){
								float len = 0;
								for (int k = 0; k < ellipsis.length(); k++) {
									char c2 = ellipsis.charAt(k);
									float[] ws2 = new float[1];
									valuePaint.getTextWidths(String.valueOf(c2), ws2);
									len+=ws2[0];
									item = new TextDrawItem();
									item.paint = valuePaint;
									item.text = String.valueOf(c2);
									item.x = textLeft+ellipsisLeft+len-ws2[0];
									item.y = nameTop+valueLineHeight;
									textItems.add(item);
								}
								
								ellipsisd = true;
								break;
							}else{
								heldItems.add(item);
							}
						}else{
							textItems.add(item);
						}
					}
					
					if (!ellipsisd) {
						textItems.addAll(heldItems);
					}
					
					// The value line repeats the same cut-off with labelPaint and its own dot
					// width, on the next baseline.
					text = profileItem.getValue();
					px = 0;
					ellipsisd = false;
					ellipsisLeft = 0;
					heldItems = new ArrayList<TextDrawItem>();
					for (int n = 0; n < text.length(); n++) {
						char c = text.charAt(n);
						float[] ws = new float[1];
						labelPaint.getTextWidths(String.valueOf(c), ws);
						TextDrawItem item = new TextDrawItem();
						item.paint = labelPaint;
						item.text = String.valueOf(c);
						item.x = textLeft+px;
						item.y = py+labelLineHeight;
						px += ws[0];
						if((n != text.length()-1||px>maxTextWidth)&&maxTextWidth-ellipsisLabelWidth<px){
							if (ellipsisLeft==0) {
								ellipsisLeft = px-ws[0];
							}
							
							if(px>maxTextWidth){
								float len = 0;
								for (int k = 0; k < ellipsis.length(); k++) {
									char c2 = ellipsis.charAt(k);
									float[] ws2 = new float[1];
									labelPaint.getTextWidths(String.valueOf(c2), ws2);
									len+=ws2[0];
									item = new TextDrawItem();
									item.paint = labelPaint;
									item.text = String.valueOf(c2);
									item.x = textLeft+ellipsisLeft+len-ws2[0];
									item.y = py+labelLineHeight;
									textItems.add(item);
								}
								
								ellipsisd = true;
								break;
							}else{
								heldItems.add(item);
							}
						}else{
							textItems.add(item);
						}
					}
					
					if(!ellipsisd){
						textItems.addAll(heldItems);
					}
				}
			}
			
			
			
		}
		
		// Height is ceil(n/2) rows of cells, plus one padding above each row and one below the
		// last. Example: n=3 gives 2*cellHeight plus 3*cellPadding, matching the y formula in
		// dispatchDraw.
		int height = (profileModules.size()/2)*cellHeight;
		if (profileModules.size()%2==1) {
			height+=cellHeight;
		}
		height+=((profileModules.size()+1)/2+1)*cellPadding;
		return height;
	}
}
