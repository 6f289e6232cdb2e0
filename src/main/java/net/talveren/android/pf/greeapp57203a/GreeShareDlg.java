/*
 * Opens the platform share dialog with a guide message and an image. DispDlg creates an MKDLG
 * whose HdOpen handler gets an empty message. When the message is handled, it builds the
 * ShareDialog with "message" and "image" params, sets HdEvent as its handler, and shows it.
 * HdEvent calls InviteResultHandler.notifyComplete only for what 2 and ignores other messages.
 */
package net.talveren.android.pf.greeapp57203a;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.TreeMap;

	class GreeShareDlg{
		Context m_Cntext;
		String m_Guide;
		Bitmap m_Image;
			// コンストラクタ
		GreeShareDlg(Context context, Bitmap image, String guide){
			m_Cntext = context;
			m_Image = image;
			m_Guide = guide;
		}
		//==================================================================
		//メソッド
		//==================================================================
		// ダイアログ表示
		void DispDlg(){
			MKDLG dlg = new MKDLG();
			dlg.show();	
		}
		// *****************************************************************//
		//ダイアログ作成
		// *****************************************************************//
		class MKDLG {
			private HdOpen	m_HdOpen = new HdOpen();
			//----------------------------------------------------------------
			// ダイアログオープン
			//----------------------------------------------------------------
			void show() {
				// The dialog is built when HdOpen handles the message, on the thread HdOpen was
				// bound to, and not inside show.
				m_HdOpen.sendEmptyMessage(1);
			}
			//----------------------------------------------------------------
			// イベント
			//----------------------------------------------------------------
			class HdOpen extends Handler{
				public void handleMessage(Message msg){
					net.talveren.asdk.api.ui.ShareDialog section = new net.talveren.asdk.api.ui.ShareDialog(m_Cntext);
						section.setHandler(new HdEvent());
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("message", m_Guide);
						params.put("image", m_Image);
						section.setParams(params);
						section.show();
				}
			}
			//----------------------------------------------------------------
			class HdEvent extends Handler{
				public void handleMessage(Message msg){
					switch (msg.what) {
					    case 2:
					    	InviteResultHandler.notifyComplete();
					        break;
					}
				}
			}

		}
	}
