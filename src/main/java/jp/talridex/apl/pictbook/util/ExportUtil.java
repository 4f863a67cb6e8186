package jp.talridex.apl.pictbook.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.talridex.apl.pictbook.archive.ArchiveCancelException;
import jp.talridex.apl.pictbook.archive.ArchiveCancelManager;
import jp.talridex.apl.pictbook.archive.Archiver;
import jp.talridex.apl.pictbook.crypt.Aes;
import jp.talridex.apl.pictbook.log.LogManager;

/**
 * ZIPファイルの生成を行う。
 */
public class ExportUtil extends Archiver {

	//ファイルタイプ(image)
	private static final int FILE_IMG = 1;
	
	//ファイルタイプ(icon)
	private static final int FILE_ICON = 2;
	
	//ファイルタイプ(movie)
	private static final int FILE_MOV = 3;
	
	//ファイルタイプ(sound)
	private static final int FILE_SOUND = 4;
	
	//生成対象ディレクトリ
	private File targetDirs = null;
	
	//zipファイルの出力先
	private File outputDir = null;
	
	//ファイル名
	private String zipFileName = null;
	
	//暗号化/復号化
	private Aes cipher = null;
	
	//操作中止者制御(保存・読込共通)
	private ArchiveCancelManager cancelManager = null;
	
	//暗号化有無
	private boolean isCipher = false;

	/**
	 * コンストラクタ
	 * 
	 * @param context	コンテキスト情報
	 * @param isCipher	暗号化有無
	 * @param key	暗号化キー
	 * @param targetDirs	圧縮対象基準ディレクトリ
	 * @param outputDir		出力先
	 * @param zipFileName	zipファイル名
	 * @param cancelManager	中断要求管理マネージャインスタンス
	 * @throws GeneralSecurityException 暗号化設定例外
	 */
	public ExportUtil(Context context, boolean isCipher, String key,
			File targetDirs, File outputDir,String zipFileName,ArchiveCancelManager cancelManager) throws GeneralSecurityException {
		this.targetDirs = targetDirs;
		this.isCipher = isCipher;
		this.outputDir = outputDir;
		this.zipFileName = zipFileName;
		
		// A cipher is built in both modes because writeEncryptZos always passes file data through
		// it; isCipher otherwise only picks the archive extension.
		if(isCipher){
			this.cipher = new Aes(context, Aes.ENCRYPT_MODE,key);
		}else{
			this.cipher = new Aes(context, Aes.ENCRYPT_MODE,"1");
		}
		this.cancelManager = cancelManager;
	}

	/**
	 * Zipファイルを生成する。
	 * 　暗号化モード：mpbp	非暗号化モード:mpb
	 */
	public void doZip() throws IOException,GeneralSecurityException{
		LogManager.d("", ">>>>>doZip");
		ZipOutputStream zos = null;
		
		//出力先zipファイル
		File zipFile;
		// For example, zipFileName "book" gives book.mpbp when encrypting and book.mpb otherwise;
		// a null name becomes "null.mpbp".
		if(isCipher){
			zipFile = new File(outputDir, zipFileName + ".mpbp");
		}
		else{
			zipFile = new File(outputDir, zipFileName + ".mpb");
		}
		
		// If targetDirs is not a directory, no archive is created, but the finally block still
		// ends the process in cancelManager.
		try {
			//圧縮処理
			if(targetDirs.isDirectory()){
				File[] dirFiles = targetDirs.listFiles();
				zos = new ZipOutputStream(new FileOutputStream(zipFile));
				// STORED entries need size and CRC set before putNextEntry, which is why
				// writeEncryptZos reads every file twice.
				zos.setMethod(ZipOutputStream.STORED);		//無圧縮で暗号化保存
				for(File file: dirFiles){
					File[] compFiles;
					//基準パスの直下のディレクトリがimgフォルダである場合、
					//フォルダ構成はそのままで圧縮する
					if(file.getName().equals("img") && file.isDirectory()){
						// For img, mov, icon and sound, the folder under targetDirs only triggers
						// the step; the files come from the matching FileUtil temp directory. A
						// missing or empty temp directory adds nothing.
						LogManager.d("", ">Image");
						File tmpImgFile = new File(FileUtil.TMP_IMG_DIR_PATH);
						compFiles = tmpImgFile.listFiles();
						if(compFiles != null && compFiles.length > 0){
							fileCompress(zos,file.getPath(),compFiles,FILE_IMG);
						}
					}
					else if(file.getName().equals("mov") && file.isDirectory()){
						File tmpMovFile = new File(FileUtil.TMP_MOV_DIR_PATH);
						compFiles = tmpMovFile.listFiles();
						if(compFiles != null && compFiles.length > 0){
							fileCompress(zos,file.getPath(),compFiles,FILE_MOV);
						}
					}
					else if(file.getName().equals("icon") && file.isDirectory()){
						LogManager.d("", ">Icon");
						File tmpIconFile = new File(FileUtil.TMP_ICON_DIR_PATH);
						compFiles = tmpIconFile.listFiles();
						if(compFiles != null && compFiles.length > 0){
							fileCompress(zos,file.getPath(),compFiles,FILE_ICON);
						}
					}
					else if(file.getName().equals("sound") && file.isDirectory()){
						File tmpSoundFile = new File(FileUtil.TMP_SOUND_DIR_PATH);
						compFiles = tmpSoundFile.listFiles();
						if(compFiles != null && compFiles.length > 0){
							fileCompress(zos,file.getPath(),compFiles,FILE_SOUND);
						}
					}
					else{
						LogManager.d("", ">File");
						// Any other entry is named relative to FileUtil.TMP_DIR_PATH; a directory
						// contributes only its direct children.
						fileCompress(zos,FileUtil.TMP_DIR_PATH,file);
					}
				}
			}
		} 
		catch(IOException ioe) {
			// A partial archive is deleted before the error is passed on.
			zipFile.delete();
			throw ioe;
		}
		catch(ArchiveCancelException ace) {
			//中断時は例外を送出せずに終了する
		}
		finally {
			// The stream is closed before the delete. A cancel request still pending here removes
			// the archive even if every entry was already written.
			try {
				if (zos != null) {
					zos.close();			
				}
				//中断実行された場合は作成したZIPファイルを削除する
				if(cancelManager.hasCancelRequest()){
					zipFile.delete();
				}
			}
			finally {
				// Runs even when close or delete throws, so cancelManager is always told the
				// process ended.
				cancelManager.setProcessEnd();
			}
		}
	}

	/**
	 * 指定された圧縮単位毎に圧縮する。
	 * ＊画像フォルダ・img
	 * ＊動画フォルダ・mov
	 * ＊サウンドフォルダ・sound
	 * ＊アイコンフォルダ・icon
	 * 
	 * @param zos			生成中のzipファイル格納オブジェクト
	 * @param parentDir		親ディレクトリのフルパス
	 * @param targetFiles	圧縮対象ファイル
	 * @param fileType		指定ファイルタイプ(img,icon,mov,sound)
	 * @throws IOException				I/O例外
	 * @throws GeneralSecurityException 暗号化処理例外
	 * @throws ArchiveCancelException	保存・読込中止例外
	 */
	private void fileCompress(ZipOutputStream zos,
			String parentDir,File[] targetFiles,int fileType) throws IOException,GeneralSecurityException,ArchiveCancelException{
		ZipEntry entry;	
		// Cancellation is checked before each file. Subfolders and names ending in "nomedia" are
		// skipped, and entries are flattened to type folder plus file name, e.g. "img/a.jpg".
		for(File file:targetFiles){
			//nomediaファイルは圧縮しない
			if(file.isFile() && (!file.getName().endsWith("nomedia"))){
				
				//保存中止が指定された場合
				if(cancelManager.hasCancelRequest()){
					throw new ArchiveCancelException();
				}
				
				if(fileType == FILE_IMG){
					entry = new ZipEntry("img/" + file.getName());
					writeEncryptZos(zos, entry, file);
				}
				else if(fileType == FILE_MOV){
					entry = new ZipEntry("mov/" + file.getName());
					writeEncryptZos(zos, entry, file);
				}
				else if(fileType == FILE_ICON){
					entry = new ZipEntry("icon/" + file.getName());
					writeEncryptZos(zos, entry, file);
				}
				else if(fileType == FILE_SOUND){
					entry = new ZipEntry("sound/" + file.getName());
					writeEncryptZos(zos, entry, file);
				}
			}
		}
	}
	
	/**
	 * 指定されたファイルを圧縮する。
	 * 
	 * @param zos 			生成中のzipファイル格納オブジェクト
	 * @param parentDir 	親ディレクトリのフルパス
	 * @param targetFile	圧縮対象ファイルオブジェクト
	 * @throws IOException				I/O例外
	 * @throws GeneralSecurityException 暗号化処理例外
	 * @throws ArchiveCancelException	保存・読込中止例外
	 */
	private void fileCompress(ZipOutputStream zos,
			String parentDir, File targetFile) throws IOException,GeneralSecurityException,ArchiveCancelException {
		
		//圧縮パスは基準パスからの相対パスとする
		//ファイル
		//nomediaファイルは圧縮しない
		if(targetFile.isFile() && (!targetFile.getName().endsWith("nomedia"))){
			// The entry is written before the cancel check, so a cancel takes effect only after
			// the current file is complete.
			putEntryFile(zos, parentDir, targetFile);
			//保存中止が指定された場合
			if(cancelManager.hasCancelRequest()){
				throw new ArchiveCancelException();
			}
		}
		//フォルダ
		//フォルダ自体は無視して、直下のファイルを登録する
		//nomediaで終わるものは対象外
		else if(!targetFile.getName().endsWith("nomedia")){
			for(File imgFiles:targetFile.listFiles()){
				putEntryFile(zos, parentDir, imgFiles);
				//保存中止が指定された場合
				if(cancelManager.hasCancelRequest()){
					throw new ArchiveCancelException();
				}
			}
		}
	}
	
	/**
	 * ZipEntryのオブジェクトを作成し、zipファイルに追加する。
	 * 
	 * @param zos 生成中のzipファイル格納オブジェクト
	 * @param parentDir 親ディレクトリのフルパス
	 * @param file 圧縮対象ファイルオブジェクト
	 * @throws IOException				I/O例外
	 * @throws GeneralSecurityException 暗号化処理例外
	 */
	private void putEntryFile(ZipOutputStream zos,
			String parentDir, File file) throws IOException,GeneralSecurityException {
		// The entry name is the file path relative to parentDir.
		ZipEntry entry = new ZipEntry(getZipEntryName(parentDir, file.getPath()));
		writeEncryptZos(zos, entry, file);
	}
	
	/**
	 * 暗号化zip出力
	 * 
	 * @param zos
	 *            zipstream
	 * @param entry
	 *            ZipEntry情報
	 * @param file
	 *            書き込みを行うファイル
	 * @throws IOException
	 *             I/O例外
	 * @throws GeneralSecurityException
	 *             暗号化例外
	 */
	private void writeEncryptZos(ZipOutputStream zos, ZipEntry entry,
			File file) throws IOException,GeneralSecurityException {
		LogManager.i("", ">>>>>writeEncryptZos");
		FileInputStream in = null;
		try{
			// First pass: CRC32 and byte count of the original file, required before putNextEntry
			// in STORED mode.
			CRC32 crc = new CRC32();
			in = new FileInputStream(file);
			long byteSize = cipher.setCryptCrc(in, crc);
			entry.setCrc(crc.getValue());		//元データのCRC32値 
			entry.setSize(byteSize);		//元データのファイルサイズ
			zos.putNextEntry(entry);
			// The first pass consumed the stream, so the file is opened again for the actual
			// write.
			in.close();
			in = new FileInputStream(file);
			cipher.crypt(in, zos, false);
			zos.flush();
			zos.closeEntry();			
		}
		finally{
			// Closes whichever of the two streams is still open when an exception leaves the try.
			if(in != null){
				in.close();
			}
			LogManager.i("", "<<<<<writeEncryptZos");
		}
	}
	
	/**
	 * ZipEntryのファイル名を返却する。
	 * 指定されたファイルパスが基準ディレクトリより下位のパスである場合は、
	 * 基準ディレクトリからの相対パスをファイル名とする。
	 * 
	 * @param baseDirName	基準ディレクトリのフルパス
	 * @param targetFileName 対象ファイルのフルパス
	 * @return ファイル名
	 */
	private String getZipEntryName(String baseDirName, String targetFileName) {
		// With a null base only the file name is used. Otherwise the target must start with the
		// base plus a separator: base "/a/tmp/" and target "/a/tmp/x/y.jpg" give "/a/tmp", then
		// substring(7), which is "x/y.jpg".
		String  entryName = null;
		if (baseDirName == null) {
			entryName = new File(targetFileName).getName();
		} else {
			String baseDirPath = removeLastSeparator(baseDirName);
			entryName = targetFileName.substring(baseDirPath.length() + 1);	//区切り文字分を除く
		}
		return entryName;
	}
	
	/**
	 * 末尾がセパレータで終わっていれば削除した文字列を、
	 * 終わっていなければpathをそのまま返却する。
	 * 
	 * @param path 加工を行う文字列
	 * @return 加工後の文字列
	 */
	private String removeLastSeparator(String path) {
		// Only one trailing separator is removed: "/a//" becomes "/a/".
		String sep = System.getProperty("file.separator");
		if (path.endsWith(sep)) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
