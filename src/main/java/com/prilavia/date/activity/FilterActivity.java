/*
 * Shows a photo, passed as a file path in the "path" extra, and hands it back to the caller.
 * onCreate decodes the file into bitmap, reads its pixels into a width-by-height int array and
 * keeps the same Bitmap as originalBitmap. The right button saves bitmap as a JPEG in the app
 * cache and returns that path with RESULT_OK, while the left button returns RESULT_CANCELED.
 * Clicks are filtered by a static one-second timer shared by all instances, and onDestroy recycles
 * the bitmaps.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.utils.CommonMethod;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
    private static final String[] filterNames = {"", "C360_Skin_Soft", "C360_Skin_DepthClean",
        "C360_Skin_SoftWhitening", "C360_Skin_DepthWhitening", "C360_Skin_Sunshine",
        "C360_Skin_Greenish", "C360_Skin_RedLip", "C360_Skin_Sweet", "C360_LightColor_LowSatGreen",
        "C360_Enhance_Auto"};
    private String encodedData = "4F521E8A6AAB77CF386A10579F976115FAB1EBC3BB3A0E513D29F9BF65D87100225F7C8E717A1EF27ADF4EAC85E0544EBDCBE9A54B16C33D8858A204E76A6301E3393354FB58B9BB8CE028FABDAB13B9DF95179B463F5CC3C6EDB3BFC4D9E35008D52519235CA2EAA581CB850399F91D29B3B197DBC863031FB6A900727B577FCBB7CDF56B015F03DFF5E621A7C528E0623B821DB2AE95BABC71CE55F39671AAE1D7440D2584280F906BCF0277755231154502B3D870A4DDFB30F06D1F316F983699A4796BB55488226E961AFF16A94181C5F383AB0E1649B958BA78C70C70447463186E74B9B3D856773721710BFFE9B32E913ED19C2416015FB35B3A6697ED7A910F62FE69A6FDE2B3B15A98BB312ADA12CD78FEA943CE0038D04C45E3FC53EFF312ECF46A9C3E7CFA97F5641CFA8182989776FDAFAA221C2913A551812262E958E805F601E48E1136FFC6A5DF1022DE406DC839DCA6F23D2549E8B0B200287CFA97F5641CFA8170647BF05746CBA5D18D41629731FED77CFA97F5641CFA81DBDE2FED719306CE7E0E7164A475AB2EECEC5ABF5012EAD61EC8B3140C5C10B3017B0817AFECCA6364112626C86366769A817754E6EDA94B9B95D820F8C33A9A5C1E655020CF3669C316FB9571BD124448EC9E6A675137E796939C2D5B60FFCFBB702A14E4E7A1FF4B01C1521E2F57141EC8B3140C5C10B3DCFCD120437FE9104290272981261AC28654D63292C98D8155219D8F755AC97FC5F138C4CE0C0B845D4D210D65C58E2DF0D152669800C706770BCFE79DD928175FE09A359BC7324527A5DA830A1041FF7CFA97F5641CFA8129FFB1D444AB9F097D85248EEAE3EF87CD4ACBC9769A148AF0D152669800C706F821058B5CFBEEC8912E88BF8ACCF33DC7FFDA7D82423573DF38786C089D577348EC9E6A675137E78B7F6E6FCC83434423FDBFB82F9BC203DEB648B5D0B0C6F0F0D152669800C70627BC63FB1E54FE88D8A97CAB12FAA32602FBFB5BBCD0B30047017E1CCB45910B93E63FA8820959AE568352A9E960A8D25170BC6C74D3830E4039AC56D5485A466520AFB56BE383771EC8B3140C5C10B31D6122035DD30B391C4267A4161903C4F92D3FBAAE16FD365C73C0CAC359C7BC559A24D8E09B46979E1D4344B630F999F87859DFD71A23F4339465218974AB1B1C3B9A49251599623DA3D4CD958A97087287F1AFF184EC9CECA6A2F66693E2C731AEB6EBDAC6FB40169FF7C6B4D57EA7DAB6296C9DA90D007287F1AFF184EC9CECA6A2F66693E2C731AEB6EBDAC6FB401864036B286B565561BBD20DCED48F207287F1AFF184EC9CECA6A2F66693E2C731AEB6EBDAC6FB407D83599BEB300CED4FA8D22036C9AF887CFA97F5641CFA81025E76F571E4977245062A3A69DD0FBB1E1569EEB6732F4947017E1CCB45910B93E63FA8820959AE568352A9E960A8D2BB1B7A8740EBC352139FE817AE58B3A9051532EF4EE5A6DE70CEE92160E5322A55219D8F755AC97F5CA5AB02BD7BCAF1796FFDF5530642150716E3548A63AC5047017E1CCB45910BD7C3381C94379FFE63436BF059FD28E5B3C4CA81E1032C8A2A1EE5E5D7CC84E1";
    private ImageView imageView;

    private Button useButton;

    private int sampleSize = 2;
    private String imagePath;// 是  bitmap图片的路径

    private int imageWidth = 0;
    private int imageHeight = 0;
    private int[] pixels = null;
    // 以下为画滤镜处理过后的图
    private Bitmap bitmap = null;//预览的图片

    private Bitmap originalBitmap = null; //原图

    private static long lastClickTime;

    /**
     * Returns true for a click that comes less than 1000 ms after the last accepted one, and only
     * accepted clicks move lastClickTime. Example: clicks at 5000, 5600 and 6100 ms give false,
     * true, false, because 5600 is 600 ms after 5000 and 6100 is 1100 ms after it. A gap of
     * exactly 0 is also accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * On any message, shows the current bitmap and rebuilds pixels from it, so bitmap must be
     * replaced before a message is sent; the array size still uses the imageWidth and imageHeight
     * read in onCreate.
     */
    private Handler pixelHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            imageView.setImageBitmap(bitmap);

            pixels = null;
            pixels = new int[imageWidth * imageHeight];
            bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        }
    };

    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick()) {

            switch (v.getId()) {
                case R.id.btn_left:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.btn_right:
                    // The save path passes a second double-click check, CommonMethod's own, on top
                    // of the one above.
                    if (!CommonMethod.isFastDoubleClick()) {
                        Intent dataIntent = new Intent();
                        // The file name is built twice and both copies must match, since the
                        // caller reads the saved image back from the "path" extra.
                        CommonMethod.writeFile(PrilaviaDateApplication.getInstance().cacheDir
                                + "/meet_zoom_myphotos.jpg", bitmap, 100);
                        dataIntent.putExtra("path", PrilaviaDateApplication.getInstance().cacheDir
                                + "/meet_zoom_myphotos.jpg");
                        setResult(RESULT_OK, dataIntent);
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        useButton = (Button) findViewById(R.id.btn_right);
        useButton.setText("使用");
        useButton.setOnClickListener(this);
        View backButton = findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.ivResult);
        Intent intent = this.getIntent();
        imagePath = intent.getStringExtra("path");
        BitmapFactory.Options options = new BitmapFactory.Options();

        // With default Options the decode fills outWidth and outHeight with the bitmap size, which
        // the pixel buffer below relies on; a 1080 by 1920 image needs 2,073,600 ints.
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
        pixels = new int[imageWidth * imageHeight];

        // The stride equals imageWidth, so row y of the image starts at pixels[y * imageWidth].
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        imageView.setImageBitmap(bitmap);

        // originalBitmap and bitmap refer to the same object here, not to a copy.
        originalBitmap = bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When both fields hold the same Bitmap, the first recycle makes the second isRecycled
        // check true, so the object is not recycled twice.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (null != originalBitmap && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
