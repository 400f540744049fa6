/*
 * Builds a semicolon-separated endpoint list from three Swagger JSON files in the working
 * directory. main deletes the output file, writes a header row, then calls generate_endpoint_list
 * once per JSON file. That method walks each path and each key under it, prints one line to
 * standard output and appends the same fields as a row. Every row reopens the file in append mode,
 * so the delete must come first or rows from an earlier run would remain.
 */
package com.ni.eseries.aa.restapi.doc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

/**
 * Read swagger JSON and extract endpoints.
 */
public class EndPointListGenerator {    
    
    //------------------------------------------------------------
    //                  CONSTRUCTORS
    //------------------------------------------------------------
    private EndPointListGenerator(){
        //NOP
    }  
   /**
    * Write content in string to endpoint file
    * @param endpoint_file file containing all endpoints
    * @param endpoint content to be written
    */
    private static void endpoint_writer(String endpoint_file, String endpoint) {
        // The true flag opens the file for appending and creates it if it is missing. An
        // IOException is printed and swallowed, so a failed write drops that row and processing
        // goes on.
        try (Writer fw = new OutputStreamWriter( new FileOutputStream(endpoint_file, true), StandardCharsets.UTF_8)) {
            fw.write(endpoint);
            fw.flush();
        } catch (IOException e){
                e.printStackTrace();
        }
    }
    
    /**
     * Read swagger doc and extract endpoints
     * @param filename swagger json 
     * @param endpoint_file file containing all endpoints
     * @throws IOException 
     */
    private static void generate_endpoint_list(String filename, String endpoint_file) throws IOException {
        // Reads the whole file into memory. A missing file throws out of main, so the files after
        // it are not processed.
        byte[] jsonFile = Files.readAllBytes(Paths.get(filename));
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(jsonFile);
        
        if( (rootNode != null) && !rootNode.isNull()){
            // path() returns a missing node rather than null when "paths" is absent. Its fields()
            // iterator is then empty and nothing is written.
            JsonNode pathsNode = rootNode.path("paths");
            Iterator<Map.Entry<String, JsonNode>> endPoints = pathsNode.fields();
            while(endPoints.hasNext()){
                Map.Entry<String, JsonNode> entry = endPoints.next();
                // Every child key of a path entry is treated as an operation name and upper-cased,
                // for example get becomes GET.
                Iterator<Map.Entry<String, JsonNode>> httpMethod = entry.getValue().fields();               
                while (httpMethod.hasNext()) {
                    Map.Entry<String, JsonNode> subEntry = httpMethod.next();   
                    // findPath returns the first x-mode or summary field found anywhere in the
                    // operation's subtree. toString yields JSON text with surrounding quotes,
                    // which replaceAll strips.
                    System.out.println("Endpoint: " + entry.getKey() +
                                    "  Operation: " + subEntry.getKey().toUpperCase() +
                                    "  Mode: " + subEntry.getValue().findPath("x-mode").toString().toUpperCase().replaceAll("\"","") +
                                    "  Description: " + subEntry.getValue().findPath("summary").toString().replaceAll("\"",""));
                    
                    // Writes the same four values as the printed line, joined by semicolons in the
                    // header's column order.
                    endpoint_writer(endpoint_file, entry.getKey() + ";" +
                                                subEntry.getKey().toUpperCase() + ";" +
                                                subEntry.getValue().findPath("x-mode").toString().toUpperCase().replaceAll("\"","") + ";" + 
                                                subEntry.getValue().findPath("summary").toString().replaceAll("\"","") + "\n");        
                }                                    
            }                  
        }
    }
        
    public static void main(String[] args) throws IOException {      
        
        String swagger_utils_json = "swagger_utils.json";
        String swagger_v2_json = "swagger_v2.json";
        String swagger_v2_symbol_json = "swagger_v2_symbol.json";
        String endpoint_list_file = "endpoint_list.txt";
      
        // Delete endpoint list file
        Path endpoint_file = FileSystems.getDefault().getPath(endpoint_list_file);        
        // Needed because endpoint_writer only appends.
        Files.deleteIfExists(endpoint_file);
        
        // Write the header row
        endpoint_writer(endpoint_list_file,"Endpoint;Operation;Mode;Description\n");
        
        // Extract endpoint from each JSON file
        generate_endpoint_list(swagger_utils_json, endpoint_list_file);
        // The order of these calls fixes the order of rows: utils first, then v2, then v2_symbol.
        generate_endpoint_list(swagger_v2_json, endpoint_list_file);
        generate_endpoint_list(swagger_v2_symbol_json, endpoint_list_file);     
    }

}
