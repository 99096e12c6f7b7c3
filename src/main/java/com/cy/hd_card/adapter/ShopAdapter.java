/*
 * Shows shop items as rows with an image, a title and a price, and loads each item's picture on a
 * background thread. initConvertView registers each position once, pairing the row's ImageView
 * with the item's image URL. When the number of registered positions reaches the list size,
 * getImages starts one thread that downloads each image, downsamples it toward 280 by 180 and
 * posts the bitmap to the handler, which sets it on its ImageView. Binding reads the list field
 * declared here, which only setList assigns, so setList must be called before any row is bound.
 */
package com.cy.hd_card.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.entity.ShopEntity;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.okhttputils.OkHttpUtils;
import com.cy.okhttputils.callback.BitmapCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

public class ShopAdapter extends CommonAdapter<ShopEntity> {

    private List<ShopEntity> list;
    ViewHolder viewHolder;
    /**
     * Positions already registered for image loading. A position is added only on its first bind,
     * so binding a recycled row again never queues a second download.
     */
    private Set set = new HashSet();
    private List<Thread> threadList = new ArrayList<>();
    private List<ImageInfo> imageInfos = new ArrayList<>();
    /**
     * Counts distinct registered positions; it is compared against list.size() to decide when to
     * start loading.
     */
    private int counter = 0;
    private LruCache<String, Bitmap> mImageCache;
    private Handler handler;

    public ShopAdapter(Context context, List<ShopEntity> mDatas) {
        super(context, mDatas);
        // 计算可使用的最大内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes, so cacheSize is one eighth of the heap limit; a 256 MB limit
        // gives a 32 MB budget.
        final int cacheSize = maxMemory / 8;

        mImageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are sized by their bitmap byte count, so the limit above is measured in
                // bytes, not in number of entries.
                return value.getByteCount();
            }
        };

        // The no-argument constructor binds the handler to the Looper of the thread that builds
        // the adapter. The loader thread posts here so that ImageView updates run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 17 is the only code the loader thread sends; the bitmap travels inside the
                // ImageInfo carried by msg.obj.
                if (msg.what == 17) {
                    ImageInfo entity = (ImageInfo) msg.obj;
                    try{
                        entity.imageView.setImageBitmap(entity.bitmap);
                    }catch (Exception e){
                        Tool.doToast(mContext, e.getMessage());
                    }
                }
            }
        };
    }

    public void setList(List<ShopEntity> list){
        this.list = list;
    }

    @Override
    protected View noConvertView(int position, View convertView,
                                 ViewGroup parent) {
        convertView = inflater.inflate(R.layout.item_main_shop, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.image = convertView.findViewById(R.id.main_item_shop_img);
        viewHolder.title = convertView.findViewById(R.id.main_item_shop_title);
        viewHolder.amount = convertView.findViewById(R.id.main_item_shop_amount);
        convertView.setTag(viewHolder);
        return convertView;

    }

    @Override
    protected View hasConvertView(int position, View convertView,
                                  ViewGroup parent) {
        viewHolder = (ViewHolder) convertView.getTag();
        return convertView;
    }

    @Override
    protected View initConvertView(int position, View convertView,
                                   ViewGroup parent) {
        ShopEntity entity = list.get(position);
        viewHolder.title.setText(entity.getTitle());
        viewHolder.amount.setText("￥" + entity.getPrice());
        // The tag records which position this ImageView was last bound for.
        viewHolder.image.setTag("Image" + position);
        if (!set.contains(position)) {
            set.add(position);
            ImageInfo imageInfo  = new ImageInfo();
            imageInfo.imageView = viewHolder.image;
            imageInfo.imageUrl = entity.getImage();
            imageInfo.bitmap = null;
            imageInfos.add(imageInfo);
            counter++;
            // 所有条目都登记后再统一加载图片
            if(counter >=list.size()){
                getImages();
            }
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView amount;
    }

    class ImageInfo{
        private String imageUrl;
        private ImageView imageView;
        private Bitmap bitmap;
    }

    /**
     * Downloads every registered entry in order on one new thread, so a slow URL delays all later
     * ones. A failure on one entry is printed and the loop moves on to the next.
     */
    public void getImages(){
        Thread thread = new Thread() {
            URL url;
            InputStream stream;

            @Override
            public void run() {
                for (ImageInfo info : imageInfos) {
                    try {
                        url = new URL(info.imageUrl);
                        // The full-size image is decoded first and only then downsampled, so it is
                        // briefly held in memory at full size.
                        Bitmap b = BitmapFactory.decodeStream(stream = url.openStream());
                        b = decodeSampledBitmap(b,280,180);
                        info.bitmap = b;
                        Message msg = new Message();
                        msg.what = 17;
                        msg.obj = info;
                        handler.sendMessage(msg);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // stream is a field of the thread and holds the stream opened in this
                        // iteration; errors while closing it are ignored.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        };
        thread.start();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits the target in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height/ (float) reqHeight);
            // For a 1000 by 400 image and a 280 by 180 target, widthRatio is round(3.57) = 4 and
            // heightRatio is round(2.22) = 2, so the method returns 2.
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Reads the same resource twice: the first pass only fills in the image size, and the second
     * decodes with the computed sample size. The full-size pixels are therefore never decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight, which
        // calculateInSampleSize then reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);

        return bitmap;
    }

    /**
     * Re-encodes an already decoded bitmap as WEBP at quality 100 into memory, then decodes those
     * bytes twice, once for the size only and once with the sample size. It returns a new, smaller
     * bitmap and leaves the input bitmap as it is. A null bitmap throws at compress; both callers
     * catch this.
     */
    public static Bitmap decodeSampledBitmap(Bitmap bitmap,int reqWidth, int reqHeight) {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, os);
        byte[] bs = os.toByteArray();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bs, 0,bs.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeByteArray(bs, 0,bs.length, options);
        return bitmap;
    }

    /**
     * Fetches one image through OkHttpUtils' BitmapCallback and downsamples it before setting it.
     * A failed request is only logged, and a failure while sampling or setting the image shows its
     * message as a toast.
     */
    private void loadImage(int position, String url,final ImageView imageView){
        OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                super.onError(call, e, i);
                LogUtils.i("加载出错");
            }

            @Override
            public void onResponse(Bitmap bitmap, int i) {
                super.onResponse(bitmap, i);
                try{
                    bitmap = decodeSampledBitmap(bitmap,280,180);
                    imageView.setImageBitmap(bitmap);
                }catch (Exception e){
                    Tool.doToast(mContext, e.getMessage());
                }

            }
        });
    }
}
