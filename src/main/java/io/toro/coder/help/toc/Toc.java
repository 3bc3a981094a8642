/*
 * Serves a list of deserialized topics to the help system as its table of contents, under a fixed
 * label and link.
 */
package io.toro.coder.help.toc;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.Objects;

import java.util.List;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.ICriteria;
import org.eclipse.help.IToc2;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;

public class Toc implements IToc2 {
  
  private final List<Topic> topics;
  
  /**
   * Jackson builds the table directly from a list of topics, and the list is stored as given.
   */
  @JsonCreator
  public Toc(List<Topic> topics) {
    this.topics = topics;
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
  
  /**
   * Searches only the top-level topics, not their subtopics, and returns the first one with an
   * equal href, or null. The Home topic can still be found here.
   */
  @Override
  public ITopic getTopic(String href) {
    return topics.stream()
        .filter(topic -> Objects.equal(topic.getHref(), href))
        .findFirst().orElse(null);
  }
  
  @Override
  public ITopic[] getTopics() {
    return topics.stream()
        // remove home page from nav
        .filter(topic -> !Objects.equal(topic.getLabel(), "Home"))
        .toArray(ITopic[]::new);
  }
  
  /**
   * Uses the same Home filter as getTopics, so both lists hold the same topics. Each topic is then
   * wrapped in the help system's internal Topic element.
   */
  @Override
  public IUAElement[] getChildren() {
    return topics.stream()
        // remove home page from nav
        .filter(topic -> !Objects.equal(topic.getLabel(), "Home"))
        // convert Topics into their UA element equivalent
        .map(org.eclipse.help.internal.Topic::new)
        .toArray(IUAElement[]::new);
  }
  
  @Override
  public boolean isEnabled(IEvaluationContext context) {
    return true;
  }
  
  @Override
  public String getHref() {
    return "https://docs.vendor.example/martini";
  }
  
  @Override
  public String getLabel() {
    return "Martini";
  }
}
