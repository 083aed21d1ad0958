// Stand-in for the gateway agent host program (not in the project): a short example doing the
// host's part for one platform agent. It creates the agent, hands it a stream registrar, starts
// it and dispatches an ADD configuration; then it reads standard input:
//   TAG VALUE           one record for the stream's sink (VALUE: a number, true/false, "a string")
//   !edit URL APPKEY    dispatches an EDIT configuration
//   !remove             dispatches a REMOVE configuration
//   !status             prints the agent's status fields
// and stops the agent when input ends.
// Run: java -cp "target/classes:target/lib/*" standin.AgentHost URL APPKEY AGENTNAME
package standin;

import com.telvatec.agents.brilabex.BrilaBexAgent;
import com.telvatec.common.IDataSink;
import com.telvatec.common.IStreamRegistrar;
import com.telvatec.common.Item;
import com.telvatec.common.Record;
import com.telvatec.common.StatusFieldCollection;
import com.telvatec.common.StreamID;
import com.telvatec.common.protobuf.IProtobufConfigDecoderFactory;
import com.telvatec.common.protobuf.Iotapi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgentHost
{
  private static final StreamID STREAM = new StreamID(1L);

  private static final Map<StreamID, IDataSink> sinks = new ConcurrentHashMap<>();

  public static void main(String[] args) throws Exception
  {
    if(args.length != 3)
    {
      System.err.println("usage: standin.AgentHost URL APPKEY AGENTNAME");
      System.exit(2);
    }
    String name = args[2];

    BrilaBexAgent agent = new BrilaBexAgent();
    agent.setStreamRegistrar(new IStreamRegistrar()
    {
      @Override
      public void register(StreamID stream, IDataSink sink)
      {
        sinks.put(stream, sink);
        System.out.println("registered sink for stream " + stream);
      }

      @Override
      public void unregister(StreamID stream, IDataSink sink)
      {
        sinks.remove(stream, sink);
        System.out.println("unregistered sink for stream " + stream);
      }
    });
    agent.start();
    IProtobufConfigDecoderFactory decoder = agent.getProtobufConfigDecoderFactory();
    System.out.println("ADD taken: " + decoder.dispatch(STREAM, configuration(Iotapi.Configuration.Action.ADD, name, args[0], args[1])));

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for(String line; (line = in.readLine()) != null; )
    {
      String[] words = line.trim().split("\\s+", 2);
      if(words[0].isEmpty())
      {
        continue;
      }
      if(words[0].equals("!status"))
      {
        for(StatusFieldCollection fields : agent.status())
        {
          System.out.println(fields);
        }
      }
      else if(words[0].equals("!remove"))
      {
        System.out.println("REMOVE taken: " + decoder.dispatch(STREAM, configuration(Iotapi.Configuration.Action.REMOVE, name, "", "")));
      }
      else if(words[0].equals("!edit") && words.length == 2 && words[1].split("\\s+").length == 2)
      {
        String[] edit = words[1].split("\\s+");
        System.out.println("EDIT taken: " + decoder.dispatch(STREAM, configuration(Iotapi.Configuration.Action.EDIT, name, edit[0], edit[1])));
      }
      else if(words.length == 2 && !words[0].startsWith("!"))
      {
        feed(words[0], words[1].trim());
      }
      else
      {
        System.out.println("not understood: " + line);
      }
    }

    agent.stop();
    System.out.println("agent stopped");
  }

  private static Iotapi.Configuration configuration(Iotapi.Configuration.Action action, String name, String url, String appKey)
  {
    return Iotapi.Configuration.newBuilder()
        .setAgentType(Iotapi.Configuration.AgentType.BRILABEX)
        .setAgentName(name)
        .setAction(action)
        .setBrilaBexConfig(Iotapi.BrilaBexConfig.newBuilder().setUrl(url).setAppkey(appKey).build())
        .build();
  }

  private static void feed(String tag, String text)
  {
    Object value;
    if(text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
    {
      value = text; // the host's text form of a string value: in double quotes
    }
    else if(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
    {
      value = Boolean.valueOf(text);
    }
    else
    {
      try
      {
        value = Double.valueOf(text);
      }
      catch(NumberFormatException e)
      {
        value = null;
      }
      if(value == null || !Double.isFinite((Double) value))
      {
        System.out.println("not a number, true/false or \"string\": " + text);
        return;
      }
    }

    IDataSink sink = sinks.get(STREAM);
    if(sink == null)
    {
      System.out.println("no sink registered for stream " + STREAM);
      return;
    }
    sink.onData(Map.of(new Item(tag), List.of(new Record(value, System.currentTimeMillis(), Record.QUALITY.GOOD))));
  }
}
