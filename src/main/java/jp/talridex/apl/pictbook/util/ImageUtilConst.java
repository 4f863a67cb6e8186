package jp.talridex.apl.pictbook.util;

import jp.talridex.apl.pictbook.R;

/**
 * 定義情報管理クラス
 */
public class ImageUtilConst {
	//アイコンリソースIDとキー(ファイル名)の一覧
	public static final IconInfo[] drawableId = { 
												new IconInfo(R.drawable.icon_001,"icon_001"),
												new IconInfo(R.drawable.icon_002,"icon_002"),
												new IconInfo(R.drawable.icon_003,"icon_003"),
												new IconInfo(R.drawable.icon_004,"icon_004"),
												new IconInfo(R.drawable.icon_005,"icon_005"),
												new IconInfo(R.drawable.icon_006,"icon_006"),
												new IconInfo(R.drawable.icon_007,"icon_007"),
												new IconInfo(R.drawable.icon_101,"icon_101"),
												new IconInfo(R.drawable.icon_102,"icon_102"),
												new IconInfo(R.drawable.icon_103,"icon_103"),
												new IconInfo(R.drawable.icon_104,"icon_104"),
												new IconInfo(R.drawable.icon_105,"icon_105"),
												new IconInfo(R.drawable.icon_106,"icon_106"),
												new IconInfo(R.drawable.icon_107,"icon_107"),
												new IconInfo(R.drawable.icon_108,"icon_108"),
												new IconInfo(R.drawable.icon_109,"icon_109"),
												new IconInfo(R.drawable.icon_110,"icon_110"),
												new IconInfo(R.drawable.icon_201,"icon_201"),
												new IconInfo(R.drawable.icon_202,"icon_202"),
												new IconInfo(R.drawable.icon_203,"icon_203"),
												new IconInfo(R.drawable.icon_204,"icon_204"),
												new IconInfo(R.drawable.icon_205,"icon_205"),
												new IconInfo(R.drawable.icon_206,"icon_206"),
												new IconInfo(R.drawable.icon_207,"icon_207"),
												new IconInfo(R.drawable.icon_208,"icon_208"),
												new IconInfo(R.drawable.icon_209,"icon_209"),
												new IconInfo(R.drawable.icon_210,"icon_210"),
												new IconInfo(R.drawable.icon_211,"icon_211"),
												new IconInfo(R.drawable.icon_212,"icon_212"),
												new IconInfo(R.drawable.icon_213,"icon_213"),
												new IconInfo(R.drawable.icon_214,"icon_214"),
												new IconInfo(R.drawable.icon_215,"icon_215"),
												new IconInfo(R.drawable.icon_216,"icon_216"),
												new IconInfo(R.drawable.icon_217,"icon_217"),
												new IconInfo(R.drawable.icon_218,"icon_218"),
												new IconInfo(R.drawable.icon_219,"icon_219"),
												new IconInfo(R.drawable.icon_401,"icon_401"),
												new IconInfo(R.drawable.icon_402,"icon_402"),
												new IconInfo(R.drawable.icon_403,"icon_403"),
												new IconInfo(R.drawable.icon_404,"icon_404"),
												new IconInfo(R.drawable.icon_405,"icon_405"),
												new IconInfo(R.drawable.icon_406,"icon_406"),
												new IconInfo(R.drawable.icon_501,"icon_501"),
												new IconInfo(R.drawable.icon_502,"icon_502"),
												new IconInfo(R.drawable.icon_503,"icon_503"),
												new IconInfo(R.drawable.icon_504,"icon_504"),
												new IconInfo(R.drawable.icon_506,"icon_506"),
												new IconInfo(R.drawable.icon_507,"icon_507"),
												new IconInfo(R.drawable.icon_601,"icon_601"),
												new IconInfo(R.drawable.icon_602,"icon_602"),
												new IconInfo(R.drawable.icon_603,"icon_603")
												};
}
