/*
 * Image and file helpers for this app. createTmpFile picks a fresh, uniquely named JPEG path in a
 * PetImg folder, using external storage when it is mounted and the app cache otherwise. transImage
 * and saveImage write into such paths. transImage shrinks an image to about 320 pixels wide and
 * re-encodes it, falling back to the input file on failure. The gallery methods ask the media
 * scanner to index a file. saveFile streams an OkHttp ResponseBody to disk and reports success as
 * a Boolean.
 */
package com.veltato.pet.owner.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import com.fennovel.basesevice.utils.LogUtil
import com.veltato.pet.owner.MainApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody

object FileUtilK {
    @JvmStatic
    private fun getFileName(): String {
        val uuid: String = UUID.randomUUID().toString() //获取UUID并转化为String对象
        val mUuid = uuid.replace("-", "") //因为UUID本身为32位只是生成时多了“-”，所以将它们去点就可
        // The name is image_ followed by 32 hex characters.
        return "image_$mUuid"
    }

    @JvmStatic
    fun createTmpFile(context: Context): File {
        // Each call uses a new random name. Only the folder is created here; the returned File is
        // not yet on disk.
        var cachePath: File?
        if (existsSdcard())
            cachePath = File(Environment.getExternalStorageDirectory(), "PetImg")
        else
            cachePath = File(context.cacheDir, "PetImg")
        // The result of mkdirs is ignored, so a folder that can't be created shows up later as an
        // error when the file is opened for writing.
        if (!cachePath.exists() || !cachePath.isDirectory) {
            cachePath.mkdirs()
        }

        val mFile = File(cachePath, "${getFileName()}.jpg")
        return mFile
    }

    private fun existsSdcard(): Boolean = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)

    /**
     * 压缩文件，这有可能是原图。
     *
     * @param file file对象
     * @return File file对象
     */
    @JvmStatic
    fun transImage(file: File): File? {
        LogUtil.i("transFile " + file.length());

        var transFile: File? = null;
        try {
            val opt: BitmapFactory.Options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true; //只调整边界
            }
            BitmapFactory.decodeFile(file.path, opt); //计算采样率
            opt.inJustDecodeBounds = false

            // This first pass reads only the dimensions. For a width of 2000, scale is 6, which is
            // capped at 4 below. Widths of 320 or less keep a scale of 1.
            var scale: Int = 1;
            if (opt.outWidth > 320) {
                scale = opt.outWidth / 320;
            }
            LogUtil.i("transFile scale:" + scale);
            // We need to decode the image into memory
            // Using inSampleSize to scale the image
            opt.inSampleSize = if (scale > 0) scale else 1;

            if (opt.inSampleSize > 4) {
                opt.inSampleSize = 4;
            }
            // With the 2000-wide example and inSampleSize 4, the decoded bitmap is about 500
            // pixels wide.
            val bitmap: Bitmap = BitmapFactory.decodeFile(file.path, opt);

            var scaleF: Float = 1.0f;

            val height: Int = bitmap.height
            val width: Int = bitmap.width

            // Now we want to force it down to the width we need.
            // This is so we don't have to use as much memory on the device.
            if (width > 320) {
                // For a 500-wide bitmap, scaleF is 0.64. Height is scaled by the same factor in
                // the matrix, so the aspect ratio is kept and the result is about 320 wide.
                scaleF = 320f / width.toFloat();
            }
            val matrix: Matrix = Matrix();
            matrix.postScale(scaleF, scaleF);
            val resizeBitmap: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);


            // The output always goes to a new temporary file, and the input file is not touched.
            transFile = FileUtilK.createTmpFile(MainApplication.get());
            var fos: FileOutputStream = FileOutputStream(transFile);

            var qs = 100;
            LogUtil.i("scale:" + scale + "scaleF:" + scaleF + "opt :" + qs);


            try {
                // If compress returns false, transFile becomes null and the method returns the
                // input file.
                if (resizeBitmap.compress(Bitmap.CompressFormat.JPEG, qs, fos)) {
                    fos.flush();
                } else {
                    transFile = null;
                }
            } finally {
                fos.close();
            }
            // Both bitmaps are finished with once the JPEG is written, so their pixel memory is
            // released here.
            if (!bitmap.isRecycled) {
                bitmap.recycle();
            }

            if (!resizeBitmap.isRecycled) {
                resizeBitmap.recycle();
            }
        } catch (e: NullPointerException) {
            e.printStackTrace();
        } catch (e: IOException) {
            transFile = null
            e.printStackTrace()
        }
        // Falls back to the input file when an exception is caught or the compressed copy can't be written.
        var result: File = if (transFile != null) transFile else file

        LogUtil.i("transFile " + result.length());

        return result;
    }

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val w: Int = drawable.intrinsicWidth
        val h: Int = drawable.intrinsicHeight
        // Non-opaque drawables get ARGB_8888 to keep alpha. Opaque ones use RGB_565 at two bytes
        // per pixel. createBitmap throws if the intrinsic width or height is not positive.
        val config: Bitmap.Config = if (drawable.opacity != PixelFormat.OPAQUE)
            Bitmap.Config.ARGB_8888
        else
            Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(w, h, config)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    @JvmStatic
    fun saveImageToGallery(context: Context, bmp: Bitmap): File? {
        // Unlike createTmpFile, this always targets external storage, and mkdir creates only the
        // last folder level.
        val appDir = File(Environment.getExternalStorageDirectory(), "PetImg")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        try {
            // The name comes from the Bitmap's hashCode, so saving the same object twice writes to
            // the same file.
            val fileName = "pet_" + bmp.hashCode() + ".jpg"
            val file = File(appDir, fileName)
            val fos = FileOutputStream(file)
            // use closes the stream even if compress throws. The Boolean that compress returns is
            // not checked.
            fos.use {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }

            // 最后通知图库更新
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            return file
        } catch (e: Exception) {
            // Any exception here yields null, including one thrown while opening the file or
            // sending the broadcast.
            return null
        }
    }

    @JvmStatic
    fun saveImageToGallery(context: Context, file: File) {
        try {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        } catch (e: Exception) {

        }

    }

    @JvmStatic
    fun saveImage(bmp: Bitmap, context: Context): File {
        // On IOException the same path is still returned, so the file may be missing or hold no
        // image.
        val appDir = FileUtilK.createTmpFile(context)
        try {
            val fos = FileOutputStream(appDir)
            fos.use {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: IOException) {

        }

        return appDir
    }

    /**
     * file download
     */
    @JvmStatic
    fun saveFile(body: ResponseBody, file: File): Boolean {
        // The outer catch turns exceptions other than IOException, such as one thrown while
        // closing, into false.
        try {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val fileReader = ByteArray(4096)

                // contentLength returns -1 when the size is unknown. It is used only in the
                // progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)

                // Copies up to 4096 bytes per pass until read returns -1 at end of stream.
                while (true) {
                    val read = inputStream!!.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream!!.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()
                    LogUtil.i("file download: $fileSizeDownloaded of $fileSize")
                }
                outputStream!!.flush()
                return true
            } catch (e: IOException) {
                return false
            } finally {
                // Runs on either return path, closing the input stream before the output stream.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: Exception) {
            return false
        }

    }
}
