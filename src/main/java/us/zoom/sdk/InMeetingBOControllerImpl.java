/*
 * Bridges breakout-room events from the BOController singleton to SDK listeners and hands out
 * per-role helper objects. The constructor registers boUIListener. Each rights-granted callback
 * wraps the given handle in a new helper, stores it in the matching field and passes it to every
 * registered listener. Each rights-lost callback releases and clears that helper before notifying.
 * Data, help-request and host-presence events are forwarded to whichever helper currently holds
 * that role, and the getters return these fields, so they are null until rights arrive or after
 * they are lost or reset() runs.
 */
package us.zoom.sdk;

import com.belrozo.videobox.confapp.bo.BOController;

import us.zoom.androidlib.data.ListenerList;
import us.zoom.androidlib.util.IListener;

final class InMeetingBOControllerImpl implements InMeetingBOController {
	
	/**
	 * The helper fields are written only by the callbacks below and by reset().
	 */
	private IBOCreator creatorHelper;
	
	private IBOAdmin adminHelper;
	
	private IBOAssistant assistantHelper;
	
	private IBOAttendee attendeeHelper;
	
	private IBOData dataHelper;
	
	/**
	 * Every callback except onBOMeetingAdded checks isAuthorized(true) before notifying listeners
	 * or forwarding to a helper.
	 */
	BOController.IBOUIListener boUIListener = new BOController.SimpleBOUIListener() {

		@Override
		public void onHasCreatorRightsNotification(long bo) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			// The new helper is stored before listeners run, so getBOCreatorHelper already returns
			// it during the callback.
			creatorHelper = new BOCreatorHelper(bo);
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onHasCreatorRightsNotification(creatorHelper);
	        }
		}

		@Override
		public void onHasAdminRightsNotification(long bo) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			adminHelper = new BOAdminHelper(bo);
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onHasAdminRightsNotification(adminHelper);
	        }
		}

		@Override
		public void onHasAssistantRightsNotification(long bo) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			assistantHelper = new BOAssistantHelper(bo);
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onHasAssistantRightsNotification(assistantHelper);
	        }
		}

		@Override
		public void onHasAttendeeRightsNotification(long bo) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			attendeeHelper = new BOAttendeeHelper(bo);
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onHasAttendeeRightsNotification(attendeeHelper);
	        }
		}

		@Override
		public void onHasDataHelperRightsNotification(long bo) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			dataHelper = new BODataHelper(bo);
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onHasDataHelperRightsNotification(dataHelper);
	        }
		}

		@Override
		public void onLostCreatorRightsNotification() {
			// Release and clearing happen before the authorization check, so the helper is dropped
			// even when listeners are not told.
			if(creatorHelper != null) {
				((BOCreatorHelper)creatorHelper).release();
			}
			creatorHelper = null;
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onLostCreatorRightsNotification();
	        }
		}

		@Override
		public void onLostAdminRightsNotification() {
			if(adminHelper != null) {
				((BOAdminHelper)adminHelper).release();
			}
			adminHelper = null;
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onLostAdminRightsNotification();
	        }
		}

		@Override
		public void onLostAssistantRightsNotification(boolean isLeaveBO) {
			if(assistantHelper != null) {
				// If isLeaveBO is set, leaveBO runs on the helper before release; with no helper,
				// nothing is released and listeners are still notified.
				if(isLeaveBO) {
					assistantHelper.leaveBO();
				}
				((BOAssistantHelper)assistantHelper).release();
			}
			assistantHelper = null;
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onLostAssistantRightsNotification();
	        }
		}

		@Override
		public void onLostAttendeeRightsNotification(boolean isLeaveBO) {
			if(attendeeHelper != null) {
				if(isLeaveBO) {
					// Same order as for the assistant: leave first when asked, then release, then
					// clear.
					attendeeHelper.leaveBo();
				}
				((BOAttendeeHelper)attendeeHelper).release();
			}
			attendeeHelper = null;
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onLostAttendeeRightsNotification();
	        }
		}

		@Override
		public void onLostDataHelperRightsNotification() {
			if(dataHelper != null) {
				((BODataHelper) dataHelper).release();
			}
			
			dataHelper = null;
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onLostDataHelperRightsNotification();
	        }
		}

		@Override
		public void onNewBroadcastMessageReceived(String msg) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			for (IListener l : listeners.getAll()) {
	            ((InMeetingBOControllerListener)l).onNewBroadcastMessageReceived(msg);
	        }
		}

		@Override
		public void onBOMeetingAdded(String boID) {
		}

		@Override
		public void onBOMeetingRemoved(String boID) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			// Removal and info updates reach only the data helper, if one exists; info and
			// unassigned-user updates go to its dataEventListener, which may be unset.
			if(dataHelper != null) {
				((BODataHelper) dataHelper).onBOMeetingRemoved(boID);
			}
		}

		@Override
		public void onBOInfoUpdated(String boID) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			if(dataHelper != null) {
				BODataHelper boDataHelper = (BODataHelper) dataHelper;
				if(boDataHelper.dataEventListener != null) {
					boDataHelper.dataEventListener.onBOInfoUpdated(boID);
				}
			}
		}

		@Override
		public void onUnAssignedUserUpdated() {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			if(dataHelper != null) {
				BODataHelper boDataHelper = (BODataHelper) dataHelper;
				if(boDataHelper.dataEventListener != null) {
					boDataHelper.dataEventListener.onUnAssignedUserUpdated();
				}
			}
		}

		@Override
		public void onHelpRequestReceived(String helpRequestUserId) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			// Help requests go to the admin helper, while help results and host join or leave
			// events go to the attendee helper; without that helper the event is dropped.
			if(adminHelper!= null) {
				((BOAdminHelper)adminHelper).onHelpRequestReceived(helpRequestUserId);
			}
		}

		@Override
		public void onHelpRequestHandleResultReceived(IBOAttendeeEvent.ATTENDEE_REQUEST_FOR_HELP_RESULT result) {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			if(attendeeHelper != null) {
				((BOAttendeeHelper)attendeeHelper).onHelpRequestHandleResultReceived(result);
			}
		}

		@Override
		public void onHostJoinedThisBOMeeting() {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			if(attendeeHelper != null) {
				((BOAttendeeHelper)attendeeHelper).onHostJoinedThisBOMeeting();
			}
		}

		@Override
		public void onHostLeaveThisBOMeeting() {
			if(!SDKAuthHelper.isAuthorized(true))
				return;
			
			if(attendeeHelper != null) {
				((BOAttendeeHelper)attendeeHelper).onHostLeaveThisBOMeeting();
			}
		} 
	};
	
	/**
	 * Holds SDK listeners; each broadcast casts every entry to InMeetingBOControllerListener.
	 */
	private ListenerList listeners= new ListenerList();
	
	protected InMeetingBOControllerImpl() {
		// Registering in the constructor means events can arrive as soon as the object exists.
		BOController.getInstance().addListener(boUIListener);
	}
	
	@Override
	public void addListener(InMeetingBOControllerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(InMeetingBOControllerListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public IBOCreator getBOCreatorHelper() {
		// Getters do no authorization check and may return null.
		return creatorHelper;
	}

	@Override
	public IBOAdmin getBOAdminHelper() {
		return adminHelper;
	}

	@Override
	public IBOAssistant getBOAssistantHelper() {
		return assistantHelper;
	}

	@Override
	public IBOAttendee getBOAttendeeHelper() {
		return attendeeHelper;
	}

	@Override
	public IBOData getBODataHelper() {
		return dataHelper;
	}

	@Override
	public boolean isBOEnabled() {
		// Status queries return false when not authorized and otherwise delegate to BOController.
		if(!SDKAuthHelper.isAuthorized(true))
			return false;
		return BOController.getInstance().isBOEnabled();
	}

	@Override
	public boolean isBOStarted() {
		if(!SDKAuthHelper.isAuthorized(true))
			return false;
		return BOController.getInstance().isBOStarted();
	}

	@Override
	public boolean isInBOMeeting() {
		if(!SDKAuthHelper.isAuthorized(true))
			return false;
		return BOController.getInstance().isInBOMeeting();
	}

	
	protected final void reset() {
		// Only the data helper is released here; the other four fields are just set to null, and
		// all SDK listeners are dropped.
		if (dataHelper != null) {
			((BODataHelper)dataHelper).release();
		}
		dataHelper = null;
		attendeeHelper = null;
		assistantHelper = null;
		adminHelper = null;
		creatorHelper = null;
		
		listeners.clear();
	}
	
	
}
