/*
 * Shows the SDK's InviteDialog and forwards invited user IDs to native code. DispDlg sends a
 * message to HdOpen, which builds the dialog with HdEvent as its handler. When HdEvent gets
 * message 2, it parses the reply JSON and calls ReceiveInviteUserID for each recipient with
 * mResponder. It then calls once more with null and notifies InviteResultHandler.
 */
package net.talveren.android.pf.greeapp57203a;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GreeInviteDlg
{
	Context m_Cntext;
	int mResponder;

	GreeInviteDlg(Context cntx, int res)
	{
		m_Cntext = cntx;
		mResponder = res;
	}
	
	void DispDlg()
	{
		MKDLG mkdldg = new MKDLG();
		mkdldg.show();
	}

	class MKDLG
	{
		private HdOpen m_HdOpen = null;

		MKDLG()
		{
			// The no-argument Handler binds to the constructing thread's looper, so DispDlg must
			// run on a thread that has one.
			m_HdOpen = new HdOpen();
		}
		
		void show(){
			m_HdOpen.sendEmptyMessage(1);
		}

		protected native int ReceiveInviteUserID(String userid, int res);
		
		/**
		 * Expects {"data":{"recipient_user_ids":[...]}}. Missing or null data or ids send nothing,
		 * and malformed JSON is caught and printed.
		 */
		void receiveInviteUserID(String str)
		{
			try {
				JSONObject jsonobj = new JSONObject(str);
				JSONObject jsondata = null;
				if (jsonobj.isNull("data") != true) {
					jsondata = jsonobj.optJSONObject("data");
					if (jsondata.isNull("recipient_user_ids") != true) {
						JSONArray user_ids = jsondata.getJSONArray("recipient_user_ids");
						int idslen = user_ids.length();
						for (int i = 0; i < idslen; i++) {
							Object id = user_ids.get(i);
							String idstr = (String)id;
							ReceiveInviteUserID(idstr, mResponder);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		class HdOpen extends Handler
		{
			public void handleMessage(Message msg) 
			{
				net.talveren.asdk.api.ui.InviteDialog invite_dlg = new net.talveren.asdk.api.ui.InviteDialog(m_Cntext);
				HdEvent hdevent = new HdEvent();
				invite_dlg.setHandler(hdevent);
				invite_dlg.show();
			}
		}

		class HdEvent extends Handler
		{
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				case 2:
					if(msg.obj != null)
					{
						String rcvJson = msg.obj.toString();
						receiveInviteUserID(rcvJson);
					}
					// This call is made after every close, even when no reply object came, so
					// native code always receives a final null.
					ReceiveInviteUserID(null, mResponder);
					InviteResultHandler.onInviteClosed();
					break;
				}
			}
		}
	}
}
