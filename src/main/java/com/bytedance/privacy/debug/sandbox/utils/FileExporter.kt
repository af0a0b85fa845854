/*
 * Writes a string to a file under the shared Downloads directory and reports the outcome with a
 * toast. exportTextToPublicDownload checks permissions on older Android, creates the subdirectory,
 * then hands the overwrite to writeTextContent. Exceptions inside its try block are caught, shown
 * and turned into a null result.
 */
package com.bytedance.privacy.debug.sandbox.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * 文件导出工具类
 */
object FileExporter {

    /**
     * 导出文本内容到公共下载目录
     * @param context 上下文
     * @param content 要导出的文本内容
     * @param fileName 文件名
     * @param subDir 子目录
     * @return 导出的文件，失败返回null
     */
    fun exportTextToPublicDownload(context: Context, content: String, fileName: String, subDir: String): File? {
        return try {
            // 检查权限（Android 9及以下需要检查存储权限）
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                // Below API 29, read and write storage permissions must already be granted;
                // nothing here requests them, so a missing grant ends the export with null.
                if (!checkStoragePermission(context)) {
                    Toast.makeText(context, "Storage permissions are required to export", Toast.LENGTH_SHORT).show()
                    return null
                }
            }

            // 获取外部存储的公共下载目录
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val targetDir = File(downloadDir, subDir)

            // 确保目标目录存在
            if (!targetDir.exists()) {
                // If creation fails, the FileWriter below throws and control goes to the catch
                // block.
                targetDir.mkdirs()
            }

            // 创建目标文件
            val targetFile = File(targetDir, fileName)
            
            // 写入文本内容（覆盖写入）
            writeTextContent(targetFile, content)

            // 显示成功消息
            Toast.makeText(context, "Exported to download folder: ${targetFile.absolutePath}", Toast.LENGTH_LONG).show()
            
            targetFile
        } catch (e: Exception) {
            // e.message may be null, which the template shows as "null".
            Toast.makeText(context, "Export failed: ${e.message}", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            null
        }
    }

    /**
     * 检查存储权限
     * @param context 上下文
     * @return 是否有存储权限
     */
    private fun checkStoragePermission(context: Context): Boolean {
        val writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Both checks must pass, so a granted write with a denied read returns false.
        return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 写入文本内容到文件（覆盖写入）
     * @param file 目标文件
     * @param textContent 文本内容
     */
    @Throws(IOException::class)
    private fun writeTextContent(file: File, textContent: String) {
        // append = false truncates an existing file of the same name; use closes the writer even
        // when write throws, and the IOException reaches the caller's catch.
        BufferedWriter(FileWriter(file, /* append = */ false)).use { writer ->
            writer.write(textContent)
            writer.flush()
        }
    }
}
