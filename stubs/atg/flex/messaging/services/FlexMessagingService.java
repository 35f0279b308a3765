// Stand-in for the remoting layer's push-messaging component: the client settings as bean properties, and
// the messages sent to each subtopic kept (the last ones, each a JSON copy of the body as it was when sent) so
// that a caller can read them back.
package atg.flex.messaging.services;

import atg.nucleus.GenericService;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FlexMessagingService extends GenericService {
  private String mClientMessageBrokerServletPath;
  private String mClientMessageDestination;
  private int mClientMessagePollingInterval;
  private int mMaxMessagesPerSubtopic = 100;
  private final Map<String, LinkedList<Object>> mMessages = new HashMap<>();
  private final ObjectMapper mMapper = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

  public String getClientMessageBrokerServletPath() { return mClientMessageBrokerServletPath; }
  public void setClientMessageBrokerServletPath(String pValue) { mClientMessageBrokerServletPath = pValue; }
  public String getClientMessageDestination() { return mClientMessageDestination; }
  public void setClientMessageDestination(String pValue) { mClientMessageDestination = pValue; }
  public int getClientMessagePollingInterval() { return mClientMessagePollingInterval; }
  public void setClientMessagePollingInterval(int pValue) { mClientMessagePollingInterval = pValue; }
  public int getMaxMessagesPerSubtopic() { return mMaxMessagesPerSubtopic; }
  public void setMaxMessagesPerSubtopic(int pValue) { mMaxMessagesPerSubtopic = pValue; }

  /** Sends a message body to the clients of a subtopic: here a copy of it is kept for {@link #getMessages}. */
  public void sendMessage(Object pSource, String pSubtopic, Object pBody) {
    Object copy = mMapper.valueToTree(pBody);
    synchronized (mMessages) {
      LinkedList<Object> list = mMessages.computeIfAbsent(String.valueOf(pSubtopic), k -> new LinkedList<>());
      list.add(copy);
      while (list.size() > Math.max(1, mMaxMessagesPerSubtopic))
        list.removeFirst();
    }
    if (isLoggingDebug())
      logDebug("message to " + pSubtopic + ": " + pBody);
  }

  /** The messages sent to a subtopic, oldest first. */
  public List<Object> getMessages(String pSubtopic) {
    synchronized (mMessages) {
      LinkedList<Object> list = mMessages.get(pSubtopic);
      return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
  }
}
