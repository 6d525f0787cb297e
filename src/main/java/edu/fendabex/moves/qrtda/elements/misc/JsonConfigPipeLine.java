package edu.fendabex.moves.qrtda.elements.misc;

import com.google.gson.Gson;
import com.tinkerpop.pipes.Pipe;
import com.tinkerpop.pipes.util.Pipeline;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.QRFlowLink;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One data-flow pipeline of a configuration: its name and the fully qualified class names of its
 * elements, in flow order. The configurations are read from the JSON resource.
 */
public class JsonConfigPipeLine
{
    public static final String CONFIGURATIONS_RESOURCE = "/qrtdaConfigurations.json";

    public String name;
    public String[] elements;

    /**
     * A named set of pipelines that run together, one window each.
     */
    public static class JsonConfigPipeLineSet
    {
        public String name;
        public String description;
        /** True for the set that the headless command-line start runs */
        public boolean commandLine;
        public JsonConfigPipeLine[] pipeLines;
    }

    /**
     * @return the configuration sets shipped with the program, in file order
     * @throws IOException if the resource can't be read
     */
    public static JsonConfigPipeLineSet[] readSets() throws IOException
    {
        InputStream ins = JsonConfigPipeLine.class.getResourceAsStream(CONFIGURATIONS_RESOURCE);
        if(ins == null)
            throw new IOException("Missing resource " + CONFIGURATIONS_RESOURCE);
        try(Reader rdr = new InputStreamReader(ins, StandardCharsets.UTF_8))
        {
            return new Gson().fromJson(rdr, JsonConfigPipeLineSet[].class);
        }
    }

    /**
     * Makes the elements of the named classes through their (TdaEnvironment, ReadyListener)
     * constructors and joins them, in that order, in one pipeline that each of them knows.
     *
     * @param classNames fully qualified element class names
     * @param env the environment
     * @param lis told of the elements' ready state; may be null
     * @return the pipeline
     */
    public static Pipeline makePipeline(String[] classNames, TdaEnvironment env, ReadyListener lis)
    {
        ArrayList<Pipe> links = new ArrayList<>();
        for(String cn : classNames)
        {
            try
            {
                links.add((QRFlowLink<?, ?>) Class.forName(cn).getConstructor(TdaEnvironment.class, ReadyListener.class).newInstance(env, lis));
            }
            catch(ReflectiveOperationException | ClassCastException ex)
            {
                throw new IllegalArgumentException("Can't make pipeline element " + cn + ": " + ex, ex);
            }
        }
        Pipeline pipeline = new Pipeline(links);
        for(Pipe link : links)
            ((QRFlowLink<?, ?>) link).setPipeline(pipeline);
        return pipeline;
    }
}
