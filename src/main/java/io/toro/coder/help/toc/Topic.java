/*
 * Represents one node of the help contents tree, which Jackson builds from the name, url and
 * topics fields of the JSON. It normalizes the link when built and exposes its children both as
 * subtopics and as internal help elements.
 */
package io.toro.coder.help.toc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.ICriteria;
import org.eclipse.help.ITopic;
import org.eclipse.help.ITopic2;
import org.eclipse.help.IUAElement;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

public class Topic implements ITopic2 {
  
  private final List<Topic> topics;
  private final String href;
  private final String label;
  
  @JsonCreator
  public Topic(@JsonProperty("topics") List<Topic> topics,
               @JsonProperty("url") String href,
               @JsonProperty("name") String label) {
    // checked nulls
    this.topics = topics == null ? CollectionLiterals.emptyList() : topics;
    this.label = label;
    
    // check href, turn docs links into https links and remove markdown file extensions
    final String url = StringUtils.defaultString(href);
    this.href = StringUtils.isBlank(url)
        ? url
        : url.startsWith("docs.vendor.example")
            ? "https://" 
                + url.replaceAll("index\\.md|\\.md", "") 
                + "?userAgent=martini-desktop"
            : url; 
  }
  
  @Override
  public ICriteria[] getCriteria() {
    return null;
  }
  
  @Override
  public String getIcon() {
    return null;
  }
  
  @Override
  public boolean isSorted() {
    return true;
  }
  
  @Override
  public ITopic[] getSubtopics() {
    return topics.stream()
        .toArray(ITopic[]::new);
  }
  
  /**
   * Wraps each child in the help system's internal Topic element, whereas getSubtopics returns the
   * children themselves.
   */
  @Override
  public IUAElement[] getChildren() {
    return topics.stream()
        .map(org.eclipse.help.internal.Topic::new)
        .toArray(IUAElement[]::new);
  }
  
  @Override
  public boolean isEnabled(IEvaluationContext context) {
    return true;
  }
  
  @Override
  public String getHref() {
    return this.href;
  }
  
  @Override
  public String getLabel() {
    return this.label;
  }
}
