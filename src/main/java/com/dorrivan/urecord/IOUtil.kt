/*
 * Copies, moves and deletes files or directory trees, reporting progress and cancellation through
 * the shared FileTaskInfo and its fileTaskListener. Each public copy, move or delete returns at
 * once if hasCancel is set. Otherwise it may start a background count of the work into
 * totalTotalLength, then does the work on the calling thread. Deletes count entries, while copies
 * and moves count bytes. A move copies each file's bytes and then deletes the source. When
 * isCancel is first seen, the code sets hasCancel and calls onCancel; later checks only see
 * hasCancel and stop quietly.
 */
package com.dorrivan.urecord

import com.android.framework.protobuf.CodedOutputStream
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.nio.file.FileAlreadyExistsException
import java.nio.file.StandardOpenOption
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.AccessDeniedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object IOUtil {
    /**
     * 8 * 1024 * 1024 = 8,388,608 bytes. writeFileFromIS uses this size for both its read array
     * and its output buffer, so each file it writes holds about 16 MiB of buffers.
     */
    private const val BUFFERSIZE: Int = 8 * 1024 * 1024

    /**获取需要复制和删除的文件or文件夹的总数*/
    fun dynamicCalcLength(
        srcPathList: CopyOnWriteArrayList<File>,
        info: FileTaskInfo,
        isDelete: Boolean,
    ) {
        // The mode is stored on info before counting, so listeners see which unit totalTotalLength
        // uses: entries for a delete, bytes otherwise.
        info.isDelete = isDelete
        var totalLength: Long = 0
        for (srcPath in srcPathList) {
            if (info.hasCancel) {
                return
            }
            // getLength also adds to info.totalTotalLength as it goes, so listeners see a running
            // total while this local sum is built.
            totalLength += getLength(srcPath, info, isDelete)
        }

        // The two agree only when totalTotalLength started at zero and every path was counted the
        // same way. A path that getFileLength rejects adds -1 here but nothing to the shared
        // total.
        if (info.totalTotalLength == totalLength) {
            LogUtils.i("统计正常", "totalLength = $totalLength")
        } else {
            LogUtils.e("统计异常", "totalLength = $totalLength", "info.totalTotalLength = ${info.totalTotalLength}")
        }
        // Reached only when no cancel was seen in the loop. A cancel returns earlier, and
        // onCalcLengthFinish is never called.
        info.fileTaskListener?.onCalcLengthFinish(info.totalTotalLength)
    }

    /** 根据传入的文件或文件夹计算复制条目总数(子目录下文件个数)*/
    private fun getLength(file: File?, info: FileTaskInfo, isDelete: Boolean): Long {
        // A null entry counts as 0. Anything that is not a directory goes to getFileLength,
        // including paths that do not exist.
        return when {
            file == null -> 0
            file.isDirectory -> getDirLength(file, info, isDelete)
            else -> getFileLength(file, info, isDelete)
        }
    }

    /**获取文件夹内文件个数*/
    @Suppress("RedundantIf")
    private fun getDirLength(dir: File, info: FileTaskInfo, isDelete: Boolean): Long {
        if (!FileUtils.isDir(dir)) {
            return 0
        }
        // hasCancel means the cancel was already handled and reported. isCancel is the raw
        // request, and the first method to see it reports onCancel once.
        if (info.hasCancel) {
            return 0
        }
        if (info.isCancel) {
            info.fileTaskListener?.onCancel()
            info.hasCancel = true
            return 0
        }

        var totalLength: Long = 0
        // In delete mode the directory itself counts as one entry. For example, a folder with two
        // files and a subfolder holding one file gives 1 + 2 + 1 + 1 = 5.
        if (isDelete) {
            info.totalTotalLength++
            info.fileTaskListener?.onDynamicCalcLengthUpdate(info.totalTotalLength)
            totalLength++
        }

        // listFiles returns null on an I/O error. Such a directory then contributes only its own
        // entry.
        val files = dir.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                if (file.isDirectory) {
                    totalLength += getDirLength(file, info, isDelete)
                } else {
                    if (isDelete) {
                        info.totalTotalLength++
                        totalLength++
                    } else {
                        // In copy mode only file bytes count, and directories add nothing.
                        val length = file.length()
                        info.totalTotalLength += length
                        totalLength += length
                    }
                    info.fileTaskListener?.onDynamicCalcLengthUpdate(info.totalTotalLength)
                }
            }
        }
        return totalLength
    }

    /**获取单条文件
     * 删除时计为1,否则返回文件大小*/
    private fun getFileLength(file: File, info: FileTaskInfo, isDelete: Boolean): Long {
        // A path that is not a regular file returns -1 and does not change the shared total.
        if (!FileUtils.isFile(file)) return -1
        if (isDelete) {
            info.totalTotalLength += 1
        } else {
            info.totalTotalLength += file.length()
        }
        info.fileTaskListener?.onDynamicCalcLengthUpdate(info.totalTotalLength)
        return if (isDelete) 1 else file.length()
    }

    /**异步计算总量:删除时为所有条目个数(含目录本身),否则为文件大小,
     * 用于文件大小换算百分比*/
    private fun doCalcLength(srcPath: String, info: FileTaskInfo, isDelete: Boolean) {
        // Without isNotifyTotalLength, no count is made, and totalTotalLength keeps whatever value
        // it had.
        if (info.isNotifyTotalLength) {
            // The coroutine is not awaited, so the copy, move or delete starts at once. Progress
            // calls are skipped while totalTotalLength is still zero.
            CoroutineScope(Dispatchers.IO).launch {
                if (isDelete) {
                    // Counts srcPath and every entry below it, as deleteDir and deleteFile count
                    // them. A plain file gives 1.
                    info.totalTotalLength = File(srcPath).walk().count().toLong()
                } else {
                    // FileUtils.getLength gives the byte total that copy progress is compared
                    // against.
                    info.totalTotalLength = FileUtils.getLength(srcPath)
                }
                // Runs on a Dispatchers.IO thread, not on the caller's thread.
                info.fileTaskListener?.onCalcLengthFinish(info.totalTotalLength)
            }
        }
    }

    /**复制文件或文件夹,路径形式*/
    fun copy(srcPath: String, destPath: String, info: FileTaskInfo) {
        if (info.hasCancel) {
            return
        }
        // Copy progress is measured in bytes, matching the byte counts that writeFileFromIS adds
        // to currTotalLength.
        doCalcLength(srcPath, info, false)
        doCopy(FileUtils.getFileByPath(srcPath), FileUtils.getFileByPath(destPath), info)
    }

    /**复制文件或文件夹,File形式*/
    fun copy(srcPath: File, destPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            return
        }
        doCalcLength(srcPath.absolutePath, info, false)
        doCopy(srcPath, destPath, info)
    }

    /** doCopy 可以复制文件或者文件夹到指定目标,和文件移动一样复制如果是文件夹还要复制文件夹里可能还有更多文件夹*/
    private fun doCopy(srcPath: File, destPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            LogUtils.a("用户取消复制", "IO顶层取消复制")
            return
        }
        info.isDelete = false//复制标记
        // A source that does not exist is not a directory, so it goes to copyFile. copyFile
        // returns false for it. The result is only logged, and the caller gets nothing back.
        if (srcPath.isDirectory) {
            if (copyDir(srcPath, destPath, info)) {
                LogUtils.e("复制成功1")
            } else {
                LogUtils.e("复制失败1")
            }
        } else {
            if (copyFile(srcPath, destPath, info)) {
                LogUtils.e("复制成功2")
            } else {
                LogUtils.e("复制失败2")
            }
        }
    }

    /**移动文件或文件夹,路径形式*/
    fun move(srcPath: String, destPath: String, info: FileTaskInfo) {
        if (info.hasCancel) {
            return
        }
        // Moves are counted in bytes like copies, because each file is moved by copying its bytes
        // and then deleting the source.
        doCalcLength(srcPath, info, false)
        doMove(FileUtils.getFileByPath(srcPath), FileUtils.getFileByPath(destPath), info)
    }

    /**移动文件或文件夹,File形式*/
    fun move(srcPath: File, destPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            return
        }
        doCalcLength(srcPath.absolutePath, info, false)
        doMove(srcPath, destPath, info)
    }

    /*** doMove 可以移动文件或者文件夹到指定目标,和文件复制一样如果是文件夹还要移动文件夹里可能还有更多文件夹*/
    private fun doMove(srcPath: File, destPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            LogUtils.a("用户取消复制", "IO顶层取消移动")
            return
        }
        info.isDelete = false//移动标记
        if (srcPath.isDirectory) {
            if (moveDir(srcPath, destPath, info)) {
                LogUtils.e("移动成功1")
            } else {
                LogUtils.e("移动失败1")
            }
        } else {
            if (moveFile(srcPath, destPath, info)) {
                LogUtils.e("移动成功1")
            } else {
                LogUtils.e("移动失败2")
            }
        }
    }

    /**删除文件或文件夹,路径形式*/
    fun delete(srcPath: String, info: FileTaskInfo) {
        if (info.hasCancel) {
            return
        }
        // Delete mode counts every entry, matching the one step that deleteDir and deleteFile add
        // per file or directory.
        doCalcLength(srcPath, info, true)
        doDelete(FileUtils.getFileByPath(srcPath), info)
    }

    /**删除文件或文件夹,File形式*/
    fun delete(srcPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            return
        }
        doCalcLength(srcPath.absolutePath, info, true)
        doDelete(srcPath, info)
    }

    /**删除文件或文件夹*/
    private fun doDelete(srcPath: File, info: FileTaskInfo) {
        if (info.hasCancel) {
            LogUtils.a("用户取消删除", "IO顶层阻止删除")
            return
        }
        // doCalcLength may still be counting in the background when this flag is set.
        info.isDelete = true//删除标记
        if (srcPath.isDirectory) {
            if (deleteDir(srcPath, info)) {
                LogUtils.a("删除文件夹成功")
            } else {
                LogUtils.a("删除文件夹失败")
            }
        } else {
            if (deleteFile(srcPath, info)) {
                LogUtils.a("删除文件成功")
            } else {
                LogUtils.a("删除文件失败")
            }
        }
    }

    /**级联删除文件夹*/
    private fun deleteDir(dir: File, info: FileTaskInfo): Boolean {
        // A directory that is already gone counts as deleted.
        if (!dir.exists()) {
            return true
        }
        if (!dir.isDirectory) {
            return false
        }
        if (info.hasCancel) {
            return false
        }
        // Cancel is checked only when a directory is entered, so the files directly inside one
        // directory are all processed before a cancel is seen.
        if (info.isCancel) {
            info.fileTaskListener?.onCancel()
            info.hasCancel = true
            return false
        }
        //遍历删除所有文件
        val files = dir.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                if (file.isFile) {
                    // 删除子文件
                    info.currTotalLength++
                    info.fileTaskListener?.onSingleFilePathUpdate(file.path)
                    // Skipped until the background count has set a total, so no fraction is
                    // reported with a zero divisor.
                    if (info.totalTotalLength != 0L) {
                        info.fileTaskListener?.onTotalUpdate(info.currTotalLength, info.totalTotalLength)
                    }
                    // The first file that cannot be deleted stops the whole walk. That failure
                    // then passes up through every parent deleteDir call.
                    if (!file.delete()) {
                        return false
                    }
                } else if (file.isDirectory) {
                    // work with child directory
                    if (!deleteDir(file, info)) {
                        return false
                    }
                }
            }
        }
        // 删除当前空目录
        info.currTotalLength++
        if (info.totalTotalLength != 0L) {
            info.fileTaskListener?.onTotalUpdate(info.currTotalLength, info.totalTotalLength)
        }
        // The directory's own step is added after all its children. A folder with two files
        // therefore reports 1, 2 and 3, matching a walk count of three. delete fails here if any
        // child is still left.
        return dir.delete()
    }

    /**删除文件*/
    private fun deleteFile(file: File, info: FileTaskInfo): Boolean {
        // Used only for a top-level path that is not a directory. It has its own cancel check
        // because deleteDir is not involved.
        if (info.hasCancel) {
            return false
        }
        if (info.isCancel) {
            info.fileTaskListener?.onCancel()
            info.hasCancel = true
            return false
        }
        // The step is counted before the delete is tried, so a failed delete still advances
        // progress.
        info.currTotalLength++
        info.fileTaskListener?.onSingleFilePathUpdate(file.path)
        if (info.totalTotalLength != 0L) {
            info.fileTaskListener?.onTotalUpdate(info.currTotalLength, info.totalTotalLength)
        }
        // Returns true if nothing exists at the path, and false if the path exists but is not a
        // regular file.
        return !file.exists() || file.isFile && file.delete()
    }

    /**递归复制文件夹*/
    private fun copyDir(srcDir: File, destDir: File, info: FileTaskInfo): Boolean {
        // These four wrappers only fix the isMove flag, and copyOrMoveDir and copyOrMoveFile do
        // the work.
        return copyOrMoveDir(srcDir, destDir, info, false)
    }

    /**复制文件*/
    private fun copyFile(srcFile: File, destFile: File, info: FileTaskInfo): Boolean {
        return copyOrMoveFile(srcFile, destFile, info, false)
    }

    /**递归移动文件夹*/
    private fun moveDir(srcDir: File, destDir: File, info: FileTaskInfo): Boolean {
        return copyOrMoveDir(srcDir, destDir, info, true)
    }

    /**移动文件*/
    private fun moveFile(srcFile: File, destFile: File, info: FileTaskInfo): Boolean {
        return copyOrMoveFile(srcFile, destFile, info, true)
    }

    /** 递归复制或移动文件夹, 递归复制或者移动文件夹里面的所有文件
     * 先将大文件夹内容一层层找出所有文件为单独个体,然后将这些文件重新以Copy形式粘贴到新文件夹路径*/
    private fun copyOrMoveDir(srcDir: File, destDir: File, info: FileTaskInfo, isMove: Boolean): Boolean {
        if (info.hasCancel) {
            return false
        }
        // The separator is added so each child's destination can be built by adding its name to
        // destPath.
        val srcPath = srcDir.path + File.separator
        val destPath = destDir.path + File.separator
        // Only an identical path is refused here.
        if (srcPath == destPath) {
            LogUtils.w("拒绝覆盖文件夹 " + destDir.path)//TODO 允许覆盖文件夹
            return false
        }
        if (!srcDir.exists() || !srcDir.isDirectory) {
            LogUtils.w("源文件夹不存在或不是文件夹 " + srcDir.exists() + " " + srcDir.isDirectory)
            return false
        }
        //目标文件夹不存在时创建
        if (!FileUtils.isFileExists(destPath)) {
            if (!FileUtils.createOrExistsDir(destDir)) {
                LogUtils.w("目标文件夹不存在且创建失败：$destPath")
                return false
            }
        }
        val files = srcDir.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                // Checked before each child, so a cancel stops the loop between entries. Entries
                // already copied stay in place.
                if (info.hasCancel) {
                    return false
                }
                // Each child keeps its name under the destination directory, so the tree layout is
                // kept.
                val oneDestFile = File(destPath + file.name)
                if (file.isFile) {
                    // writeFileFromIS reports this value as the per-file total in onSingleUpdate.
                    info.totalSingleSize = FileUtils.getLength(file)//复制文件 单文件统计
                    // A child's result is only logged. A failed child does not stop its siblings.
                    LogUtils.w("copyOrMoveFile", file, copyOrMoveFile(file, oneDestFile, info, isMove));
                } else if (file.isDirectory) {
                    // 如果再遇到子目录, 递归调用
                    LogUtils.w("copyOrMoveDir", file, copyOrMoveDir(file, oneDestFile, info, isMove));
                }
            }
        }
        // For a move, the emptied source directory is removed; a child that was not moved keeps it
        // and its folder in place. A copy succeeds once the target directory exists.
        return !isMove || srcDir.delete()
    }

    /** 复制或移动文件
     * 将一个文件复制到指定目录*/
    private fun copyOrMoveFile(srcFile: File, destFile: File, info: FileTaskInfo, isMove: Boolean): Boolean {
        if (info.hasCancel) {
            return false
        }
        if (srcFile.path == destFile.path) {
            LogUtils.w("拒绝覆盖文件 " + destFile.path)
            return false
        }
        // An existing destination is never overwritten, and the file is reported as a failure.
        if (destFile.exists()) {
            return false
        }
        if (!srcFile.exists() || !srcFile.isFile) {
            return false
        }
        // Missing parent folders are created, so a single file can be copied into a new folder
        // path.
        if (!FileUtils.createOrExistsDir(destFile.parentFile)) {
            return false
        }
        try {
            // writeFileFromIS closes the FileInputStream opened here. For a move, the source is
            // deleted only after a successful write. If that delete fails, the result is false
            // even though the destination was written.
            return writeFileFromIS(destFile.absoluteFile, FileInputStream(srcFile), info)
                    && !(isMove && !FileUtils.delete(srcFile))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    /** 将输入流写入文件*/
    private fun writeFileFromIS(file: File, inputStream: InputStream, info: FileTaskInfo): Boolean {
        // createOrExistsFile also accepts an existing file, which the next step truncates.
        if (!FileUtils.createOrExistsFile(file)) {
            LogUtils.e("IOUtil", "create file <" + file + "> failed.");
            info.fileTaskListener?.onSingleError(file.path, "create file <" + file + "> failed.")
            return false
        }
        var os: OutputStream? = null
        try {
            info.fileTaskListener?.onSingleFilePathUpdate(file.path)
            // The per-file counter is reset, while currTotalLength keeps growing across all files
            // of the task.
            info.currSingleSize = 0
            // append = false, so any earlier content of the destination is replaced.
            os = BufferedOutputStream(FileOutputStream(file, false), BUFFERSIZE)
            val data = ByteArray(BUFFERSIZE)
            var len: Int
            // read returns -1 at end of stream, which ends the loop. Each pass writes exactly the
            // len bytes just read.
            while (inputStream.read(data).also { len = it } != -1) {
                if (info.hasCancel) {
                    return false
                }
                // The first pass that sees the request deletes the partly written destination
                // before reporting onCancel.
                if (info.isCancel) {
                    info.hasCancel = true
                    LogUtils.i("Copy cancelled.", "len = $len")
                    FileUtils.delete(file)
                    info.fileTaskListener?.onCancel()
                    return false
                }
                os.write(data, 0, len)
                // Progress is in bytes. For example, a 20 MiB file read in full 8 MiB chunks
                // reports 8, 16 and then 20 MiB.
                info.currTotalLength += len
                info.currSingleSize += len
                if (info.totalTotalLength != 0L) {
                    info.fileTaskListener?.onTotalUpdate(info.currTotalLength, info.totalTotalLength)
                }
                info.fileTaskListener?.onSingleUpdate(info.currSingleSize, info.totalSingleSize)
            }
            os.flush()//将内容立即写到文件
            // This holds only after the last file of a task whose background count matched the
            // bytes written.
            if (info.currTotalLength == info.totalTotalLength) {
                LogUtils.d("完整复制结束")
            }
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            val msg = when (e) {
                is FileNotFoundException -> "file not found"
                is AccessDeniedException -> "Access Denied"
                is FileAlreadyExistsException -> "File Already Exists"
                is CodedOutputStream.OutOfSpaceException -> "Out of Space"
                is IOException -> "io exception"
                else -> e.message
            }
            LogUtils.a("IOUtil", "write file <$file> failed. $msg")
            // msg holds the short label chosen above for the exception's type, which listeners
            // receive with the file path.
            info.fileTaskListener?.onSingleError(file.path, msg.toString())
            return false
        } finally {
            try {
                // The finally block runs after every return, including the cancel returns, so both
                // streams are always closed.
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                // Closing the buffered stream writes out any buffered bytes before the file is
                // forced to storage below.
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                // force(true) pushes the file's content and metadata to the storage device. If a
                // cancel deleted the file, opening it with WRITE alone throws, and the error is
                // caught and logged here.
                FileChannel.open(file.toPath(), StandardOpenOption.WRITE).use { channel ->
                    channel.force(true)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                LogUtils.e("IOUtil", "Failed to force write to disk", e)
            }
        }
    }
}
