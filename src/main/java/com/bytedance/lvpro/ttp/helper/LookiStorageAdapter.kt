/*
 * Hands out Keva repos, SharedPreferences and File objects, choosing the name or path each caller
 * gets and, when migration applies, moving existing data onto that name first. Every create method
 * makes the same three-way choice: the plain name when lookiSwitchOpen is off, a migrate-then-open
 * path when needDataMigration says so, and otherwise the name as rewritten by tryGetStorageUid.
 * The migration paths ask shouldAdapterLooki for a (from, to) pair and rename plain files,
 * shared_prefs XML or Keva repo files to match. init and updateAccountInfo fill the shared state
 * (record store, files root, report callback, uid caches) that these paths read.
 */
package com.bytedance.lvpro.ttp.helper

import android.content.Context
import android.content.SharedPreferences

import com.bytedance.keva.Keva

import java.io.File
import java.util.Stack
import java.util.concurrent.ConcurrentHashMap

/**
 * 文件、键值对存储、repo存储的适配，以及文件数据迁移等。
 */
object LookiStorageAdapter {


    /**
     * 确保所有使用LookiStorageAdapter存储的数据正确迁移
     */
    private fun needDataMigration(): Boolean {

        return needMigration
    }

    /**
     * 当前存储的数据的uid命中Looki,
     * */
    private fun hitLookiUidStatus(): Boolean {

        return false
    }

    /**
     * The uid caches start at -1 until updateAccountInfo runs; tryGetStorageUid compares their
     * decimal text as substrings of names.
     */
    private var rowUidCache = -1L
    private var lookiUidCache = -1L
    private var usingUidCache = -1L
    /**
     * Set by init to the app's files directory; tryRenameKeva returns early until then.
     */
    private var rootFilesDataPath: String = ""

    /**
     * Receives the ROW and LOOKI match events from tryGetStorageUid; while it is null, those
     * events are skipped.
     */
    private var storageReportCallback: IStorageReportCallback? = null

    fun getReport(): IStorageReportCallback? {
        return storageReportCallback
    }

    /**
     * usingUid 当前使用的uid,
     * rowUid 数据真正的uid
     */
    fun updateAccountInfo(usingUid: Long, rowUid: Long, lookiUid: Long) {
        // All three caches are overwritten together, so later tryGetStorageUid calls match names
        // against the new row and looki values.
        rowUidCache = rowUid
        lookiUidCache = lookiUid
        usingUidCache = usingUid
    }

    /**
     * Record of finished migrations, where adapterSuccess writes true under a name or path key; it
     * is null before init, and writes made then are dropped by the null-safe calls.
     */
    private var sp: SharedPreferences? = null
    private val needMigration: Boolean = false
    /**
     * While false, every create method returns exactly what the plain platform or Keva call would
     * give for the caller's name.
     */
    var lookiSwitchOpen: Boolean = false


    /**
     * Sets the record store, the files root that Keva renames build on, and the report callback,
     * so it must run before any migration or reporting.
     */
    fun init(context: Context, report: IStorageReportCallback, isDebug: Boolean = false) {
        sp = context.getSharedPreferences(
            "looki_storage_adapter_record",
            Context.MODE_PRIVATE
        )
        rootFilesDataPath = context.filesDir.path
        storageReportCallback = report
    }

    /**
     * When neither the switch nor migration applies, the name is rewritten by tryGetStorageUid
     * with the tag KEVA.
     */
    fun createRepo(repoName: String): Keva {
        if (!lookiSwitchOpen) {
            return Keva.getRepo(repoName)
        }
        if (needDataMigration()) {
            return createRepoWithDataMigration(repoName)
        }
        return Keva.getRepo(tryGetStorageUid(repoName, "KEVA"))
    }

    /**
     * Makes the same choice as the one-argument form, passing mode through on every branch.
     */
    fun createRepo(repoName: String, mode: Int): Keva {
        if (!lookiSwitchOpen) {
            return Keva.getRepo(repoName, mode)
        }
        if (needDataMigration()) {
            return createRepoWithDataMigration(repoName, mode)
        }
        return Keva.getRepo(tryGetStorageUid(repoName, "KEVA"), mode)
    }

    /**
     * Uses the tag SP for the rewrite; its migration branch also deletes a Keva repo named after
     * the old name.
     */
    fun createSharedPreferences(
        context: Context,
        mode: Int,
        name: String
    ): SharedPreferences {
        if (!lookiSwitchOpen) {
            return context.getSharedPreferences(name, mode)
        }
        if (needDataMigration()) {
            return createSharedPreferenceseWithDataMigration(context, mode, name)
        }
        return context.getSharedPreferences(tryGetStorageUid(name, "SP"), mode)
    }

    /**
     * Joins the child to the absolute parent path with a slash, then applies the same rules as the
     * string form.
     */
    fun createFile(parent: File, child: String): File {
        return createFile(parent.absoluteFile.toString() + "/" + child)
    }

    /**
     * 该方法内 判断所处的状态，决定返回给调用方的路径，以及是否迁移文件路径。
     * */
    fun createFile(filePath: String): File {
        if (!lookiSwitchOpen) {
            return File(filePath)
        }
        if (needDataMigration()) {
            return createFileWithDataMigration(filePath)
        }

        // Tag FILE; the looki uid is replaced anywhere it appears in the full path, whether in a
        // directory or the file name.
        return File(tryGetStorageUid(filePath, "FILE"))
    }


    /**
     * Moves data on disk but returns File(filePath) on every branch, so the caller's path is
     * unchanged. tryRenameTraversal returns true on every path, so a non-null pair is always
     * recorded under filePath.
     */
    private fun createFileWithDataMigration(filePath: String): File {
        val stringPair = shouldAdapterLooki(filePath)
        if (stringPair == null) {
            return File(filePath)
        }
        val (needRenamePath, existPath) = stringPair
        val result = tryRenameTraversal(needRenamePath, existPath)
        if (result) {
            // 文件迁移成功，更新sp
            adapterSuccess(filePath)
        }
        return File(filePath)
    }

    /**
     * Walks both paths upward in step, pushing each pair of differing parents, then pops so the
     * outermost differing directory is renamed before the leaf. Example: /a/x/f to /a/y/f pushes
     * (/a/x/f,/a/y/f), then (/a/x,/a/y), and stops at the shared /a. /a/x moves to /a/y first; the
     * leaf rename then finds /a/x/f gone and does nothing.
     */
    private fun tryRenameTraversal(
        from: String,
        to: String,
        scene: Int = SCENE_CREATE_FILE
    ): Boolean {
        var fromFile = File(from)
        var toFile = File(to)
        val stack = Stack<Pair<String, String>>()
        // Equal paths also have equal parents, so the stack stays empty and nothing is renamed.
        if (from != to) {
            stack.add(Pair(from, to))
        }
        // 逐级向上收集不同的父目录，直到父目录相同
        while (fromFile.parent != null && toFile.parent != null && fromFile.parent != toFile.parent) {
            stack.add(Pair(fromFile.parent!!, toFile.parent!!))
            fromFile = File(fromFile.parent!!)
            toFile = File(toFile.parent!!)
        }
        while (stack.isNotEmpty()) {
            val (first, second) = stack.pop()
            renameFile(first, second, scene)
        }
        return true
    }

    /**
     * Does nothing when from is absent. A missing target is simply renamed onto. An existing
     * non-directory target is deleted and replaced, but an existing directory target leaves from
     * where it is. Only the file scene calls report() before an overwrite.
     */
    private fun renameFile(from: String, to: String, scene: Int) {
        val fromFile = File(from)
        val toFile = File(to)
        if (fromFile.exists()) {
            if (!toFile.exists()) {
                fromFile.renameTo(toFile)
            } else {
                if (!toFile.isDirectory) {
                    if (scene == SCENE_CREATE_FILE) {
                        report()
                    }
                    FileIOUtils.safeDeleteFile(toFile)
                    fromFile.renameTo(toFile)
                }
            }
        }
    }

    /**
     * The old XML is moved onto the target name first, then the Keva repo directory under the old
     * name is deleted, and the prefs are opened under the caller's name.
     */
    private fun createSharedPreferenceseWithDataMigration(
        context: Context,
        mode: Int,
        name: String
    ): SharedPreferences {
        val stringPair = shouldAdapterLooki(name)
        if (stringPair == null) {
            return context.getSharedPreferences(name, mode)
        }
        val (needRenamePath, existPath) = stringPair
        tryRenameSp(context, needRenamePath, existPath)
        tryDeleteKeva(context, needRenamePath)
        return context.getSharedPreferences(name, mode)
    }

    /**
     * Prefs XML sits in shared_prefs beside filesDir, hence filesDir.parent. Example: from "a" to
     * "b" moves shared_prefs/a.xml onto shared_prefs/b.xml, deleting an existing b.xml first.
     */
    private fun tryRenameSp(context: Context, from: String, to: String) {
        val sharePrePath = context.filesDir.parent + "/shared_prefs/"
        val fromFileString = "$sharePrePath$from.xml"
        val toFileString = "$sharePrePath$to.xml"
        val fromFile = File(fromFileString)
        if (fromFile.exists()) {
            val toFile = File(toFileString)
            if (toFile.exists()) {
                report()
                FileIOUtils.safeDeleteFile(toFileString)
                File(fromFileString).renameTo(toFile)
            } else {
                File(fromFileString).renameTo(toFile)
            }
        }

    }

    /**
     * Moves the repo files, then opens the caller's name; unlike the file path, nothing is
     * recorded through adapterSuccess.
     */
    private fun createRepoWithDataMigration(repoName: String): Keva {
        val stringPair = shouldAdapterLooki(repoName)
        if (stringPair == null) {
            return Keva.getRepo(repoName)
        }
        val (needRenamePath, existPath) = stringPair

        tryRenameKeva(needRenamePath, existPath)

        return Keva.getRepo(repoName)
    }

    private fun createRepoWithDataMigration(repoName: String, mode: Int): Keva {
        val stringPair = shouldAdapterLooki(repoName)
        if (stringPair == null) {
            return Keva.getRepo(repoName, mode)
        }
        val (needRenamePath, existPath) = stringPair

        tryRenameKeva(needRenamePath, existPath)

        return Keva.getRepo(repoName, mode)
    }

    /**
     * 删除 keva repo 目录下的 blk、chk、lxi、mmb 文件以及该目录本身
     * */
    private fun tryDeleteKeva(application: Context, name: String) {
        // remove keva
        var kevaRepoPathSuffix = "${application.filesDir.absolutePath}/keva/repo/$name"
        var blk = "$kevaRepoPathSuffix/$name.blk"
        var chk = "$kevaRepoPathSuffix/$name.chk"
        var lxi = "$kevaRepoPathSuffix/$name.lxi"
        var mmb = "$kevaRepoPathSuffix/$name.mmb"
        // Each file is deleted before its directory, so the directory is already emptied when its
        // own delete runs.
        FileIOUtils.safeDeleteFile(blk)
        FileIOUtils.safeDeleteFile(chk)
        FileIOUtils.safeDeleteFile(lxi)
        FileIOUtils.safeDeleteFile(mmb)
        FileIOUtils.safeDeleteFile(kevaRepoPathSuffix)

    }

    /**
     * 迁移 repo 目录以及目录下的文件
     * blk  chk lxi mmb
     * */
    private fun tryRenameKeva(from: String, to: String) {
        // Without a files root set by init, no Keva paths can be built.
        if (rootFilesDataPath.isEmpty()) return

        var oldPath = "${rootFilesDataPath}/keva/repo/$from"
        var newPath = "${rootFilesDataPath}/keva/repo/$to"

        // The directory moves first, and its files are then renamed where they now sit. If
        // newPath already exists, the directory stays, and each file is moved on its own.
        renameFile(oldPath, newPath, SCENE_CREATE_KEVA)
        // If oldPath still exists, the directory move was skipped, so the files are taken from it;
        // otherwise they already sit in newPath under the old names. Example: from "u1" to "u2",
        // newPath/u1.blk becomes newPath/u2.blk.
        val oldDir = if (File(oldPath).exists()) oldPath else newPath

        val oldBlk = "$oldDir/$from.blk"
        val newBlk = "$newPath/$to.blk"

        val oldChk = "$oldDir/$from.chk"
        val newChk = "$newPath/$to.chk"

        val oldLxi = "$oldDir/$from.lxi"
        val newLxi = "$newPath/$to.lxi"

        val oldMmb = "$oldDir/$from.mmb"
        val newMmb = "$newPath/$to.mmb"

        // Each file is renamed on its own; renameFile skips a missing source and replaces an
        // existing non-directory target.
        renameFile(oldBlk, newBlk, SCENE_CREATE_KEVA)
        renameFile(oldChk, newChk, SCENE_CREATE_KEVA)
        renameFile(oldLxi, newLxi, SCENE_CREATE_KEVA)
        renameFile(oldMmb, newMmb, SCENE_CREATE_KEVA)

        //执行完成后，删除旧的文件路径
        FileIOUtils.safeDeleteFile(oldPath)
    }

    /**
     * Returns false exactly once per path and marks that path, so the caller acts only the first
     * time it sees it.
     */
    private fun getAndUpdateRecordFlag(path: String): Boolean {
        if ((keyReportRecordMap[path] == true)) {
            return true
        } else {
            keyReportRecordMap[path] = true
            return false
        }
    }

    /**
     * Held in memory only, so the once-per-name ROW reporting starts over in each process.
     */
    private val keyReportRecordMap = ConcurrentHashMap<String, Boolean>()

    /**
     * 命中 row uid 时上报（每个 name 只上报一次），命中 looki uid 时上报并替换为 row uid。
     * */
    fun tryGetStorageUid(name: String, from: String): String {
        // When the uid status check fails, the name comes back unchanged and nothing is reported.
        if (!hitLookiUidStatus()) {
            return name
        }
        // Example with row uid 100 and looki uid 200: "repo_200" reports LOOKI and becomes
        // "repo_100", while "repo_100" reports ROW on first sight only and is returned unchanged.
        var needReplacePath = ""
        // 先使用 row uid 命中数据
        if (name.contains(rowUidCache.toString())) {
            if (!getAndUpdateRecordFlag(name)) {
                // 没有进行过上报
                storageReportCallback?.reportEvent(
                    name,
                    rowUidCache.toString(),
                    "ROW",
                    from,
                )
            }
        }
        // 再尝试使用looki的uid命中数据
        if (name.contains(lookiUidCache.toString())) {
            // Unlike the ROW report, this one fires on every call for a matching name.
            storageReportCallback?.reportEvent(
                name,
                lookiUidCache.toString(),
                "LOOKI",
                from,
            )
            needReplacePath = name.replace(lookiUidCache.toString(), rowUidCache.toString())
        } else {
            needReplacePath = name
        }
        return needReplacePath

    }

    /**
     * 查询是否适配looki迁移数据逻辑
     * */
    fun shouldAdapterLooki(
        name: String,
        from: String = "",
    ): Pair<String, String>? {
        return null
    }

    /**
     * 适配成功后更新文件或更新sp，更新sp的默认key为name，如果传递了path，则更新sp时使用path为key。
     * */
    fun adapterSuccess(name: String, path: String = "") {
        val value = name
        // The key is path when given, otherwise name: adapterSuccess("a") stores a=true, and
        // adapterSuccess("a","p") stores p=true. apply() writes asynchronously.
        val spKey = path.ifEmpty { value }
        val edit = sp?.edit()
        edit?.putBoolean(spKey, true)
        edit?.apply()
    }

    private fun report() {
    }

    /**
     * These scene codes are passed to renameFile, which checks only SCENE_CREATE_FILE.
     */
    private const val SCENE_CREATE_FILE = 0
    private const val SCENE_CREATE_KEVA = 2
    private const val SCENE_CREATE_DATABASE = 3
    private const val SCENE_CREATE_SP = 1

    private const val TAG = "LookiLog-StorageAdapter"
}
