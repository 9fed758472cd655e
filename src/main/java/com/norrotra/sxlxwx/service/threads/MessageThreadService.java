/*
 * Downloads course update messages for a MessageService and reports them through that service's
 * handler. getCourserUpdateMessage builds the signed URL and fetches it.
 * processCourserUpdateMessageResponse parses the reply, rewrites the private message file, saves
 * detail data to a file with the same name plus "detail", and posts both results together. Any
 * exception from either step is posted as courserUpdateMessageError.
 */
package com.norrotra.sxlxwx.service.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.MessageService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;
import com.norrotra.sxlxwx.xml.sax.SaxXmlWrite;

import java.io.File;
import java.util.List;

import org.apache.http.HttpEntity;

public class MessageThreadService extends BaseThreadService {
	private MessageService messageService;

	public MessageThreadService(MessageService messageService, String runMethod) {
		// No activity is passed, so this class reads strings, files and the handler from
		// messageService.
		super(runMethod, null);
		this.messageService = messageService;
	}

	public void getCourserUpdateMessage() {
		String courserUpdateMessageUrlStr = messageService.getString(
				R.string.getCourserUpdateMessageUrlStr,
				StringUtils.getSignature());
		try {
			processCourserUpdateMessageResponse(StringUtils
					.executionRequest(messageService
							.getString(R.string.domainName)
							+ courserUpdateMessageUrlStr));
		} catch (Exception e) {
			e.printStackTrace();
			Handler handler = messageService.getHandler();
			Message msg = handler.obtainMessage();
			msg.obj = e;
			msg.getData().putString("runMethod", "courserUpdateMessageError");
			handler.sendMessage(msg);
		}
	}

	@SuppressWarnings("rawtypes")
	public void processCourserUpdateMessageResponse(HttpEntity httpResponse)
			throws Exception {
		Handler handler = messageService.getHandler();
		Message msg = handler.obtainMessage();
		List messageInfoList = (List) SaxXMLReader.getObject(httpResponse);
		// Opening with MODE_PRIVATE replaces the previous message file rather than appending to
		// it.
		SaxXmlWrite.listToXml(messageInfoList,
				messageService.openFileOutput(messageService.getString(R.string.messageInfoFileNameStr), Context.MODE_PRIVATE));
		// objs[0] is the parsed list and objs[1] whatever saveMessageInfoDetailFile returns;
		// receivers read them in that order.
		Object[] objs = new Object[] {
				messageInfoList,
				ControlsUtils
						.saveMessageInfoDetailFile(
								messageInfoList,
								new File(
										messageService.getFilesDir(),
										messageService
												.getString(R.string.messageInfoFileNameStr)
												+ "detail"), messageService) };
		msg.getData()
				.putString("runMethod", "courserUpdateMessageSuccess");
		msg.obj = objs;
		handler.sendMessage(msg);
	}
}
